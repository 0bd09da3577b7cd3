/*
 * Dismisses the rate dialog, then calls the shared RateHelper's rateApp. It is wired to the
 * dialog's OK button.
 */
package app.countdown;

import android.app.Dialog;
import android.view.View;

public class RateOkListener implements View.OnClickListener
{
    public final RateHelper owner;
    public final Dialog dialog;

    @Override
    public void onClick(View p1)
    {
        this.dialog.dismiss();
        this.owner.rateApp();
    }

    public RateOkListener(RateHelper rateHelper, Dialog rtDialog)
    {
        this.owner = rateHelper;
        this.dialog = rtDialog;
    }
}
