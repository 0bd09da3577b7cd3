/*
 * A preference screen built from fragment_preference that wires three preferences by key. "rate"
 * opens a dialog whose three buttons get DismissListener, RateOkListener and FeedbackListener, all
 * sharing one RateHelper and one dialog. "shareapp" sends the app's store link as plain text, and
 * "myapps" opens the developer's store listing. Every click listener returns false.
 */
package app.countdown;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;

import com.garsano.myevent_countdown.R;

public class SettingsFragment extends PreferenceFragment
{

  /**
   * Tries the market: scheme first. If no app handles it, ActivityNotFoundException is caught and
   * the same listing is opened over http instead.
   */
  public final void openDeveloperPage()
    {
        try
        {
            Intent local = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://search?q=pub:ExampleDev"));
            startActivity(local);
        }
        catch (ActivityNotFoundException ex)
        {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDev")));
        }
    }

    public final void shareApp()
    {

        // ACTION_SEND with text/plain carries a subject and the store link. The chooser lets the
        // user pick the target app.
        Intent loctext3 = new Intent(android.content.Intent.ACTION_SEND);
        loctext3.setType("text/plain");
        loctext3.putExtra(android.content.Intent.EXTRA_SUBJECT, "Countdown Event Calendar");
        loctext3.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.exampledev.myevent_countdown");
        startActivity(Intent.createChooser(loctext3, "Share via"));
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded from the resource before findPreference can find them by key.
        this.addPreferencesFromResource(R.xml.fragment_preference);

        // Each key used below must exist in fragment_preference. findPreference returns null for a
        // missing key, and the following call would then fail.
        Preference preference = this.findPreference("rate");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                RateHelper rt = new RateHelper(SettingsFragment.this.getActivity());
                // The dialog uses the RateHelper's context, which is the hosting activity, so both
                // share that context.
                final Dialog dialog = new Dialog(rt.context);
                dialog.setContentView(R.layout.rate_dialog);
                Button button = (Button) dialog.findViewById(R.id.btnothank);
                button.setOnClickListener(new DismissListener(rt, dialog));
                Button df = (Button) dialog.findViewById(R.id.btok);
                df.setOnClickListener(new RateOkListener(rt, dialog));
                Button dislike = (Button) dialog.findViewById(R.id.btdislike);
                dislike.setOnClickListener(new FeedbackListener(rt, dialog));

                dialog.show();
                // Returning false reports the click as not handled, so the preference's default
                // click behaviour still runs.
                return false;
            }
        });
        preference = this.findPreference("shareapp");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                shareApp();
                return false;
            }
        });
        preference = this.findPreference("myapps");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference p1)
            {
                openDeveloperPage();
                return false;
            }
        });
    }
}
