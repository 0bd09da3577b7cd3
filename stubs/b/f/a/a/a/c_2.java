/* Stand-in for the file chooser's cancel button (see b.f.a.a.a.a_2): closes the dialog. */
package b.f.a.a.a;

import android.content.DialogInterface;

public class c_2 implements DialogInterface.OnClickListener {

    public c_2(a_2 chooser) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
