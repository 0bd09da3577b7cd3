/*
 * The rate dialog's dislike button uses this listener. It dismisses the dialog, then asks
 * RateHelper.sendEmail to compose a message to one fixed recipient, with the sugtext string as its
 * text.
 */
package app.countdown;

import android.app.Dialog;
import android.view.View;

import com.garsano.myevent_countdown.R;

public class FeedbackListener implements View.OnClickListener
{
    public final RateHelper helper;
    public final Dialog dialog;

    @Override
    public void onClick(View p1)
    {
        this.dialog.dismiss();
        this.helper.sendEmail(new String[] {"exampledev@mail.example"},
                           this.helper.context.getResources().getString(R.string.sugtext));
    }

    public FeedbackListener(RateHelper rateHelper, Dialog dialog)
    {
        this.helper = rateHelper;
        this.dialog = dialog;
    }
}
