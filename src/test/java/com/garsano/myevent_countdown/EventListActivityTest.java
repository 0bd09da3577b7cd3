/*
 * Drives the event list screen under Robolectric. Each test seeds the event database and default
 * shared preferences through the Events helper, opens the activity with open(), then reads rows
 * back through the list adapter's getView. An event's hour, count option and picture live in
 * preference keys "_hour", "_radio" and "_rid" next to its database row, so tests that need a
 * picture or an hour write those keys before opening. Export tests read the CSV from the app's
 * external files folder. Import tests write CSV files under external storage and walk the file
 * picker dialog with entries() and pick().
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.countdown.CsvReader;
import app.countdown.CsvWriter;
import app.countdown.EventAdapter;
import app.countdown.EventDatabase;
import app.countdown.EventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    /**
     * The Robolectric application that the activities also run in, so the database and preferences
     * written here are the ones the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so FileProvider builds its roots from this test's folders. Without
     * it, a content Uri could be resolved against an earlier test's external files directory.
     */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        Events.forgetFileProviderRoots();
    }

    /**
     * setup() moves the activity through create, start and resume. Idling the main looper then
     * runs any posted work, so rows and toasts exist before the caller checks them.
     */
    private static EventListActivity open() {
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Passes no convertView, so each call inflates and binds a fresh row for that position,
     * whatever the ListView has laid out.
     */
    private static View row(EventListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.eventlist);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The date pattern the rows and the CSV use: the day is zero-padded and the month is not, so 5
     * March 2027 gives "05/3/2027".
     */
    private static String date(Calendar day) {
        return new SimpleDateFormat("dd/M/yyyy", Locale.US).format(day.getTime());
    }

    @Test
    public void listShowsEveryEventWithDateHourCountdownAndImage() throws Exception {
        // Events come back ordered by date, not by insertion. "Past", stored second, is at
        // position 0, and "Party" is at position 1.
        EventItem party = Events.store(context, Events.day(10), "Party", 0, "18", "0");
        Events.store(context, Events.day(-3), "Past", 0, "", "0");
        Events.storeImage(context, "party.png");
        // Store wrote "na" for "_rid". Overwriting it makes Party's row decode party.png from the
        // external files folder.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(party.key + "_rid", "party.png").commit();
        EventListActivity activity = open();

        View first = row(activity, 0);
        assertEquals("Past", text(first, R.id.txt_note));
        // With an empty hour, the date text is the date followed by one space. Party's hour "18"
        // shows as "18:00".
        assertEquals(date(Events.day(-3)) + " ", text(first, R.id.txt_date));
        assertEquals("3 days since", text(first, R.id.txt_daysleft));
        assertNull(((ImageView) first.findViewById(R.id.icon)).getDrawable());
        View second = row(activity, 1);
        assertEquals("Party", text(second, R.id.txt_note));
        assertEquals(date(Events.day(10)) + " 18:00", text(second, R.id.txt_date));
        // 10 days splits into 1 week and 3 days, giving "10 (1 weeks 3) days until".
        assertEquals("10 (1 weeks 3) days until", text(second, R.id.txt_daysleft));
        assertNotNull(((BitmapDrawable) ((ImageView) second.findViewById(R.id.icon)).getDrawable()).getBitmap());
    }

    @Test
    public void anEmptyListSaysThereIsNoEvent() {
        // bg_color is applied to R.id.bg even when there is nothing to list, and the noevent toast
        // is shown.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bg_color", 0x0A123456).commit();
        EventListActivity activity = open();
        assertEquals(context.getString(R.string.noevent), ShadowToast.getTextOfLatestToast());
        assertEquals(0x0A123456, ((ColorDrawable) activity.findViewById(R.id.bg).getBackground()).getColor());
    }

    @Test
    public void shareSendsTitleCountdownAndDate() {
        Events.store(context, Events.day(2), "Dinner", 0, "", "0");
        EventListActivity activity = open();
        row(activity, 0).findViewById(R.id.btShare).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its text is the title, the
        // countdown and the date, on three lines.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Dinner\n2 days until\n" + date(Events.day(2)), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteRemovesTheEventOrSaysItFailed() throws Exception {
        Events.store(context, Events.day(2), "One", 0, "", "0");
        EventItem two = Events.store(context, Events.day(3), "Two", 0, "", "0");
        Events.store(context, Events.day(4), "Three", 0, "", "0");
        Events.storeImage(context, "two.png");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(two.key + "_rid", "two.png").commit();
        EventListActivity activity = open();
        ListView list = activity.findViewById(R.id.eventlist);
        // Counts the toasts shown before the delete, because opening the screen may already have
        // shown some.
        int toasts = ShadowToast.shownToastCount();
        View second = row(activity, 1);
        second.findViewById(R.id.btRemove).performClick();
        // A delete shows two toasts, one of them toastlocdel. The adapter shrinks from 3 rows to 2
        // without the screen being reopened.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(context.getString(R.string.toastlocdel)));
        assertEquals(2, list.getAdapter().getCount());
        // the recycled row of the deleted event shows the next one, without its picture
        list.getAdapter().getView(1, second, list);
        // Rebinding the recycled view must also clear the icon, or the deleted event's bitmap
        // would stay on "Three".
        assertEquals("Three", text(second, R.id.txt_note));
        assertNull(((ImageView) second.findViewById(R.id.icon)).getDrawable());
        // With an empty month and year, the tests use this query to read every stored event. Here
        // it returns "One" then "Three".
        List<EventItem> stored = new EventDatabase(context).getEventsByMonthYear("", "");
        assertEquals(2, stored.size());
        assertEquals("One", stored.get(0).title);
        assertEquals("Three", stored.get(1).title);

        // Empties the table behind the screen's back, so the next delete finds no row. The screen
        // shows toastlocfaildel and keeps both rows until loadEvents reloads from the empty table,
        // which leaves the list with no adapter at all.
        new EventDatabase(context).getWritableDatabase().execSQL("DELETE FROM tblevent");
        row(activity, 0).findViewById(R.id.btRemove).performClick();
        assertEquals(context.getString(R.string.toastlocfaildel), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        activity.loadEvents();
        assertNull(list.getAdapter());
    }

    @Test
    public void exportWritesTheCsvAndSharesItsContentUri() throws Exception {
        // The title holds quotes, remind is 1, the hour is "7" and the count option is "1", so
        // every CSV column carries a distinct value.
        EventItem event = Events.store(context, Events.day(4), "Say \"hi\"", 1, "7", "1");
        EventListActivity activity = open();
        activity.findViewById(R.id.downfile).performClick();
        // Idles the main looper so that writing the file and sending the share intent have both
        // finished before the checks.
        ShadowLooper.idleMainLooper();

        File csv = new File(context.getExternalFilesDir(null), "myevents.csv");
        // Every field is quoted and inner quotes are doubled, so Say "hi" becomes "Say ""hi""".
        // Image is "na" from "_rid", Remind is 1 from repeatMode, and COption is "1" from
        // "_radio".
        assertEquals(List.of("\"Id\",\"Note\",\"Date\",\"Hour\",\"Image\",\"Remind\",\"COption\"",
                "\"" + event.key + "\",\"Say \"\"hi\"\"\",\"" + date(Events.day(4)) + "\",\"7\",\"na\",\"1\",\"1\""),
                Files.readAllLines(csv.toPath()));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a content Uri under the app's package authority, which
        // FileProvider serves.
        assertEquals("content", uri.getScheme());
        assertEquals("com.garsano.myevent_countdown", uri.getAuthority());
    }

    @Test
    public void exportWithNoEventsWritesNothing() {
        EventListActivity activity = open();
        activity.findViewById(R.id.downfile).performClick();
        assertEquals(context.getString(R.string.noeventex), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(context.getExternalFilesDir(null), "myevents.csv").exists());
    }

    /**
     * Renders each item of the dialog's list to read its label in the order shown; this assumes
     * each item view is a TextView.
     */
    private static List<String> entries(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, dialog.getListView())).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the entry with that label, then idles so the folder change or import finishes. An
     * absent label makes indexOf return -1, which is then clicked as position -1.
     */
    private static void pick(AlertDialog dialog, String name) {
        int position = entries(dialog).indexOf(name);
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The first upfile click opens no dialog and only requests READ_EXTERNAL_STORAGE. After the
     * grant, the picker opens at the external storage root. Inside "backup" it lists ".." and the
     * CSV, leaving out notes.txt and the dot-prefixed .hidden.csv.
     */
    @Test
    public void importAddsTheRowsNotStoredYetAfterThePermission() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "backup");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "events.csv"))) {
            // The header row is unquoted and the data rows are quoted. The second row has an empty
            // hour and a zero remind and count option.
            out.write("Id,Note,Date,Hour,Image,Remind,COption\n\"1\",\"Trip\",\"05/3/2027\",\"9\",\"na\",\"1\",\"1\"\n"
                    + "\"2\",\"Game\",\"06/3/2027\",\"\",\"na\",\"0\",\"0\"\n");
        }
        new File(folder, "notes.txt").createNewFile();
        new File(folder, ".hidden.csv").createNewFile();
        EventListActivity activity = open();

        activity.findViewById(R.id.upfile).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.upfile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(entries(dialog).contains("backup"));
        pick(dialog, "backup");
        assertEquals(List.of("..", "events.csv"), entries(dialog));
        pick(dialog, "events.csv");

        ListView list = activity.findViewById(R.id.eventlist);
        assertEquals(2, list.getAdapter().getCount());
        EventItem trip = (EventItem) list.getAdapter().getItem(0);
        assertEquals("Trip", trip.title);
        assertEquals(1, trip.repeatMode);
        // Checks the day and year of the stored date; the month is checked through startMonth,
        // which holds the 1-based "3" as text.
        assertEquals("5/2027", trip.calendar.get(Calendar.DAY_OF_MONTH) + "/" + trip.calendar.get(Calendar.YEAR));
        assertEquals("3", trip.startMonth);
        // The Hour and COption columns go to the new event's "_hour" and "_radio" preferences, not
        // to the database.
        assertEquals("9", PreferenceManager.getDefaultSharedPreferences(context).getString(trip.key + "_hour", null));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString(trip.key + "_radio", null));

        activity.findViewById(R.id.upfile).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        pick(dialog, "backup");
        pick(dialog, "events.csv");
        // Importing the same file again still leaves 2 events, because rows already stored are not
        // added again.
        assertEquals(2, new EventDatabase(context).getEventsByMonthYear("", "").size());
    }

    /**
     * Writes the header plus the given rows to in.csv at the storage root. It grants the
     * permission before opening, so the first upfile click shows the picker directly, then picks
     * the file.
     */
    private EventListActivity importFile(String rows) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "in.csv");
        try (FileWriter out = new FileWriter(file)) {
            out.write("Id,Note,Date,Hour,Image,Remind,COption\n" + rows);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EventListActivity activity = open();
        activity.findViewById(R.id.upfile).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), "in.csv");
        return activity;
    }

    @Test
    public void aBadRowStopsTheImportAndKeepsTheRowsBeforeIt() throws Exception {
        // Row 2 has "yes" where Remind needs a number. The import stops there with errorimprt: row
        // 1 stays stored and row 3 is never added.
        importFile("\"1\",\"Kept\",\"05/3/2027\",\"\",\"na\",\"0\",\"0\"\n\"2\",\"Bad\",\"05/3/2027\",\"\",\"na\",\"yes\",\"0\"\n\"3\",\"After\",\"05/3/2027\",\"\",\"na\",\"0\",\"0\"\n");
        assertEquals(context.getString(R.string.errorimprt), ShadowToast.getTextOfLatestToast());
        List<EventItem> stored = new EventDatabase(context).getEventsByMonthYear("", "");
        assertEquals(1, stored.size());
        assertEquals("Kept", stored.get(0).title);

        new EventDatabase(context).getWritableDatabase().execSQL("DELETE FROM tblevent");
        // A row with only three fields also fails with errorimprt.
        importFile("\"1\",\"Short\",\"05/3/2027\"\n");
        assertEquals(context.getString(R.string.errorimprt), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs under the th-rTH qualifiers, so the date text written on export and parsed on import
     * must round-trip under that locale.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "th-rTH")
    public void exportThenImportIntoAnEmptyDatabaseGivesTheEventsBack() throws Exception {
        Events.store(context, Events.day(20), "Anniversary", 1, "12", "0");
        Events.store(context, Events.day(-40), "Moved in", 0, "", "1");
        EventListActivity activity = open();
        activity.findViewById(R.id.downfile).performClick();
        // Copied to the external storage root because the picker browses there, not the app's own
        // files folder.
        Files.copy(new File(context.getExternalFilesDir(null), "myevents.csv").toPath(),
                new File(Environment.getExternalStorageDirectory(), "myevents.csv").toPath());
        List<EventItem> before = new EventDatabase(context).getEventsByMonthYear("", "");
        new EventDatabase(context).getWritableDatabase().execSQL("DELETE FROM tblevent");
        // Clearing preferences drops every "_hour", "_radio" and "_rid" entry, so the hours
        // checked below can only come from the CSV.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.upfile).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), "myevents.csv");

        List<EventItem> after = new EventDatabase(context).getEventsByMonthYear("", "");
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).title, after.get(i).title);
            assertEquals(before.get(i).calendar.getTime(), after.get(i).calendar.getTime());
            assertEquals(before.get(i).repeatMode, after.get(i).repeatMode);
            // In date order, "Moved in" (40 days back, empty hour) comes first and "Anniversary"
            // (hour "12") second.
            assertEquals(PreferenceManager.getDefaultSharedPreferences(context).getString(after.get(i).key + "_hour", null),
                    i == 0 ? "" : "12");
        }
    }

    @Test
    public void csvQuotesQuotesAndTheReaderSkipsTheHeader() throws Exception {
        StringWriter text = new StringWriter();
        // Quotes each non-null field and doubles its quotes. A null field is written empty and
        // unquoted, and an empty string is written as "".
        CsvWriter writer = new CsvWriter(text);
        writer.writeLine(new String[]{"a\"b", null, ""});
        // Flushes the writer's own stream before reading the StringWriter, or the text could still
        // be buffered.
        writer.writer.flush();
        assertEquals("\"a\"\"b\",,\"\"\n", text.toString());

        File file = File.createTempFile("rows", ".csv");
        Files.write(file.toPath(), "Id,Note\n1,x\n2,y\n".getBytes());
        // The first line is taken as a header, so three lines give two rows.
        List<String[]> rows = new CsvReader(file.getPath()).readRows();
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0)[0]);
        assertEquals("y", rows.get(1)[1]);
    }

    /**
     * Below 7 days only days show. From 7 to 29, weeks show, and the remainder is omitted when it
     * is zero, as 29 = 4 weeks 1. From 30, months of 30 days show, so 45 is 1 month 15 and 61 is 2
     * months 1. Negative counts use "since" with the absolute value.
     */
    @Test
    public void formatCountdownBounds() {
        Events.store(context, Events.day(1), "Any", 0, "", "0");
        EventAdapter adapter = (EventAdapter) ((ListView) open().findViewById(R.id.eventlist)).getAdapter();
        // The current hour, so a day offset of 0 with this hour gives "Today 0 hours ago", while
        // an empty hour gives "Today ".
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals("Today ", adapter.formatCountdown(0, ""));
        assertEquals("Today 0 hours ago", adapter.formatCountdown(0, hour));
        assertEquals("6 days until", adapter.formatCountdown(6, ""));
        assertEquals("7 (1 weeks) days until", adapter.formatCountdown(7, ""));
        assertEquals("29 (4 weeks 1) days until", adapter.formatCountdown(29, ""));
        assertEquals("30 (1 months) days until", adapter.formatCountdown(30, ""));
        assertEquals("45 (1 months 15) days until", adapter.formatCountdown(45, ""));
        assertEquals("6 days since", adapter.formatCountdown(-6, ""));
        assertEquals("14 (2 weeks) days since", adapter.formatCountdown(-14, ""));
        assertEquals("61 (2 months 1) days since", adapter.formatCountdown(-61, ""));
        // Position 500 is past the single stored event, and the view type is still 0.
        assertEquals(0, adapter.getItemViewType(500));
    }
}
