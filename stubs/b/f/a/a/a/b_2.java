/* Stand-in for the file chooser's ok button (see b.f.a.a.a.a_2): picks the folder shown. */
package b.f.a.a.a;

import android.content.DialogInterface;

public class b_2 implements DialogInterface.OnClickListener {

    private final a_2 chooser;

    public b_2(a_2 chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chooser.g_2.a(chooser.c.getPath(), chooser.c);
        dialog.dismiss();
    }
}
