/* Stand-in for the file chooser's cancel button (see ChooserDialog): closes the dialog. */
package com.obsez.android.lib.filechooser;

import android.content.DialogInterface;

public class ChooserCancelListener implements DialogInterface.OnClickListener {

    public ChooserCancelListener(ChooserDialog chooser) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
