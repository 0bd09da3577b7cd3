/* Stand-in for the file chooser's ok button (see ChooserDialog): picks the folder shown. */
package com.obsez.android.lib.filechooser;

import android.content.DialogInterface;

public class ChooserOkListener implements DialogInterface.OnClickListener {

    private final ChooserDialog chooser;

    public ChooserOkListener(ChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        chooser.result.onChoosePath(chooser.currentDir.getPath(), chooser.currentDir);
        dialog.dismiss();
    }
}
