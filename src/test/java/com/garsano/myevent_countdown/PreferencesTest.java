/*
 * Exercises the settings screen of MyPreferenceActivity under Robolectric by tapping preference
 * rows by key and checking what follows. click finds the row in the SettingsFragment's root
 * adapter, fires the screen's item click and drains the main looper; choose builds on it to open a
 * colour picker and confirm a colour. Results are read from default shared preferences, the dialog
 * last shown and the shadow application's queue of started activities, which started pops one at a
 * time, in the order the taps produced them.
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import app.countdown.SettingsFragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Built once per test instance, and JUnit makes a new instance for each test method, so every
     * test starts with a freshly created and resumed activity.
     */
    private final MyPreferenceActivity activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();

    private void click(String key) {
        // The preferences live in a platform fragment in the content view, while the colour picker
        // is found in the support fragment manager, so both managers are in use.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Rows are matched by identity with the preference for the key; an unknown key matches
            // no row and nothing is clicked.
            if (items.getItem(i) == fragment.findPreference(key)) {
                screen.onItemClick(null, null, i, i);
            }
        }
        // Runs what the click posted, so dialogs and fragments it opens exist before the caller
        // looks for them.
        ShadowLooper.idleMainLooper();
    }

    private void choose(String key, int color) {
        click(key);
        // Takes the first support fragment as the picker; if the click opened none, the list is
        // empty and get throws.
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().getFragments().get(0);
        picker.onColorChanged(color);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenColoursAreStoredAndShownByTheOtherScreens() {
        choose("bg_color", 0xFF224466);
        choose("text_color", 0xFFFFCC00);
        assertEquals(0xFF224466, PreferenceManager.getDefaultSharedPreferences(activity).getInt("bg_color", 0));
        assertEquals(0xFFFFCC00, PreferenceManager.getDefaultSharedPreferences(activity).getInt("text_color", 0));

        // A separate activity created after both picks, so the asserted background shows it reads
        // the stored bg_color when it starts.
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        assertEquals(0xFF224466, ((ColorDrawable) list.findViewById(R.id.bg).getBackground()).getColor());
    }

    private Dialog rateDialog() {
        click("rate");
        return ShadowDialog.getLatestDialog();
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rateDialogClosesRatesOrSendsFeedback() {
        Dialog dialog = rateDialog();
        dialog.findViewById(R.id.btnothank).performClick();
        assertFalse(dialog.isShowing());

        dialog = rateDialog();
        dialog.findViewById(R.id.btok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=com.garsano.myevent_countdown"), started().getData());

        dialog = rateDialog();
        dialog.findViewById(R.id.btdislike).performClick();
        assertFalse(dialog.isShowing());
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.sugtext), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("exampledev@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void shareAndMyAppsOpenTheStore() {
        click("shareapp");
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.exampledev.myevent_countdown", send.getStringExtra(Intent.EXTRA_TEXT));
        click("myapps");
        assertEquals("market", started().getData().getScheme());
    }

    @Test
    public void withoutAStoreAppTheWebPagesOpen() {
        // With activity checking on, the shadow application throws ActivityNotFoundException for
        // intents no registered activity resolves, so market: links fail and only the two web
        // pages registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String page : new String[]{"http://play.google.com/store/apps/details?id=com.garsano.myevent_countdown",
                "http://play.google.com/store/apps/developer?id=ExampleDev"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }

        rateDialog().findViewById(R.id.btok).performClick();
        assertEquals("http", started().getData().getScheme());
        click("myapps");
        assertEquals(Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDev"), started().getData());
    }
}
