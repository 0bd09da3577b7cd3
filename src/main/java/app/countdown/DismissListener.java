/*
 * A click listener that only dismisses the dialog it was given, used for the rate dialog's decline
 * button.
 */
package app.countdown;

import android.app.Dialog;
import android.view.View;

public class DismissListener implements View.OnClickListener
{
    public final Dialog dialog;

    public DismissListener(RateHelper rateHelper, Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View p1)
    {
        this.dialog.dismiss();
    }
}
