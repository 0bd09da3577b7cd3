/* Stand-in for the file chooser library that EventListActivity.showFileChooser builds field by
 * field (the library is not served): a dialog that lists a folder; a folder opens, a file is
 * handed to the callback g_2. */
package b.f.a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

public class a_2 implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /** Called with the chosen file. */
    public interface h {
        void a(String path, File file);
    }

    public File c;
    public Context d;
    public AlertDialog e;
    public ListView f_2;
    public h g_2;
    public boolean h;
    public b.f.a.a.a.h.a_2 i;
    public int j;
    public int k;
    public int l;
    public int m = -1;
    public int n = -1;
    public DialogInterface.OnClickListener q;
    public DialogInterface.OnCancelListener r;
    private b.f.a.a.a.i.a_2 adapter;

    /** The list adapter, showing folder c. */
    public b.f.a.a.a.i.a_2 a() {
        adapter = new b.f.a.a.a.i.a_2(d, i);
        adapter.show(c);
        return adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        open(which);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(position);
    }

    private void open(int position) {
        File file = adapter.getItem(position);
        if (file.isDirectory()) {
            c = file;
            adapter.show(c);
        } else {
            g_2.a(file.getPath(), file);
            e.dismiss();
        }
    }
}
