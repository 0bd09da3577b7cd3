/* Stand-in for the file chooser library that EventListActivity.showFileChooser builds field by
 * field (the library is not served): a dialog that lists a folder; a folder opens, a file is
 * handed to the callback result. */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsez.android.lib.filechooser.internals.ExtFileFilter;
import com.obsez.android.lib.filechooser.tool.DirAdapter;

import java.io.File;

public class ChooserDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /** Called with the chosen file. */
    public interface Result {
        void onChoosePath(String path, File file);
    }

    public File currentDir;
    public Context context;
    public AlertDialog alertDialog;
    public ListView list;
    public Result result;
    public boolean dirOnly;
    public ExtFileFilter fileFilter;
    public int titleRes;
    public int okRes;
    public int negativeRes;
    public int iconRes = -1;
    public int layoutRes = -1;
    public DialogInterface.OnClickListener onNegativeListener;
    public DialogInterface.OnCancelListener onCancelListener;
    private DirAdapter adapter;

    /** The list adapter, showing folder currentDir. */
    public DirAdapter createAdapter() {
        adapter = new DirAdapter(context, fileFilter);
        adapter.show(currentDir);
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
            currentDir = file;
            adapter.show(currentDir);
        } else {
            result.onChoosePath(file.getPath(), file);
            alertDialog.dismiss();
        }
    }
}
