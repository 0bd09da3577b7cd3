/*
 * Robolectric tests that drive AddNoteActivity through its buttons, list and result handling, then
 * check the tblevent rows, shared preferences and activity result it leaves. rows reads the table
 * straight from SQLite, so each check sees exactly what save stored. openForWidget registers
 * DeviceCalendar under the "com.android.calendar" authority and grants calendar permission, so the
 * widget choice list holds one calendar event besides any stored ones.
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.countdown.EventDatabase;
import app.countdown.EventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the activity writes, so the tests read its saved keys
     * directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** The device calendar, with one event in three days. */
    public static class DeviceCalendar extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query answers this one row whatever the URI or selection: id 1, title
            // "Concert" and a start three days ahead in epoch milliseconds. MatrixCursor.addRow
            // throws unless the projection has exactly six columns.
            cursor.addRow(new Object[]{1, "Concert", "", String.valueOf(Events.day(3).getTimeInMillis()), "", ""});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static AddNoteActivity open(Intent intent) {
        // setup runs create, start and resume, so onCreate's intent handling has happened before
        // the test acts.
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    private Cursor rows() {
        SQLiteDatabase db = new EventDatabase(context).getReadableDatabase();
        // Column order matters: the tests read eid, description, statedate, enddate, reminded,
        // emonth and eyear by index 0 to 6.
        return db.rawQuery("SELECT eid, description, statedate, enddate, reminded, emonth, eyear FROM tblevent ORDER BY eid", null);
    }

    @Test
    public void addSavesTheFormAndAnswersWithTheNewEvent() {
        // The addeventaction action makes save return the new event in the "result" extra.
        AddNoteActivity add = open(new Intent(context, AddNoteActivity.class).setAction("addeventaction"));
        add.titleText.setText("Wedding");
        Calendar day = Events.day(40);
        add.setDate(day);
        // Position 19 is hour 18, since position 0 is blank; it is checked below as "18".
        add.hourSpinner.setSelection(19);
        add.remindBox.setChecked(true);
        add.countGroup.check(R.id.radio_hours);
        add.findViewById(R.id.bt_image).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://pictures/1");
        // Three bytes behind the picked URI let the test check that the copy has length 3.
        shadowOf(add.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the pick result to onActivityResult, which copies the image.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        add.findViewById(R.id.bt_save).performClick();

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        EventItem result = shadowOf(add).getResultIntent().getParcelableExtra("result");
        Cursor row = rows();
        assertTrue(row.moveToFirst());
        assertEquals(row.getString(0), result.key);
        assertEquals("Wedding", row.getString(1));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(day.getTime()), row.getString(2));
        // No widget id was passed, so the row is tagged "0_wid".
        assertEquals("0_wid", row.getString(3));
        assertEquals(1, row.getInt(4));
        assertEquals(String.valueOf(day.get(Calendar.MONTH) + 1), row.getString(5));
        assertEquals(String.valueOf(day.get(Calendar.YEAR)), row.getString(6));
        assertEquals("18", prefs.getString(result.key + "_hour", null));
        assertEquals("1", prefs.getString(result.key + "_radio", null));
        File copy = new File(context.getExternalFilesDir(null), prefs.getString(result.key + "_rid", "na"));
        assertEquals(3, copy.length());
        // The image name is one "_"-separated part of a widget's settings, so it must not hold
        // "_".
        assertFalse(copy.getName().contains("_"));
    }

    @Test
    public void anEmptyTitleIsRefused() {
        AddNoteActivity add = open(new Intent(context, AddNoteActivity.class).setAction("addeventaction"));
        // Only spaces: save trims before checking, so this counts as empty.
        add.titleText.setText("  ");
        add.findViewById(R.id.bt_save).performClick();
        assertEquals(context.getString(R.string.notitle), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertFalse(rows().moveToFirst());
    }

    @Test
    public void editFromTheListFillsTheFormAndUpdatesTheSameEvent() {
        EventItem stored = Events.store(context, Events.day(8), "Exam", 1, "9", "1");
        // Tags the only row with widget 7 so the edit can show that the tag survives.
        new EventDatabase(context).getWritableDatabase().execSQL("UPDATE tblevent SET enddate = '7_wid'");
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.eventlist);
        // The edit button of the first row starts the editnote intent opened below.
        listView.getChildAt(0).findViewById(R.id.btEdit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("editnote", intent.getAction());

        AddNoteActivity edit = open(intent);
        assertEquals("Exam", edit.titleText.getText().toString());
        assertEquals(Events.day(8).get(Calendar.DAY_OF_MONTH), edit.datePicker.getDayOfMonth());
        // The stored hour "9" comes back at position 10 of the hour list.
        assertEquals("9", edit.hourSpinner.getSelectedItem());
        assertTrue(edit.remindBox.isChecked());
        assertEquals(R.id.radio_hours, edit.countGroup.getCheckedRadioButtonId());
        edit.titleText.setText("Final exam");
        edit.setDate(Events.day(9));
        // This is the blank entry, stored as "" below.
        edit.hourSpinner.setSelection(0);
        edit.findViewById(R.id.bt_save).performClick();

        Cursor row = rows();
        // There is still one row with the same eid: the edit updated rather than inserted.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(stored.key, row.getString(0));
        assertEquals("Final exam", row.getString(1));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(Events.day(9).getTime()), row.getString(2));
        // an edit outside a widget keeps the widget the event is shown on
        assertEquals("7_wid", row.getString(3));
        assertEquals("", prefs.getString(stored.key + "_hour", null));
    }

    private AddNoteActivity openForWidget(int widgetId) {
        // Registered under the calendar authority with READ_CALENDAR granted, so loadChoices reads
        // DeviceCalendar at once instead of requesting permission.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        return open(new Intent(context, AddNoteActivity.class).setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    private static void choose(AddNoteActivity add, String title) {
        ListView choices = add.findViewById(R.id.event_choices);
        for (int i = 0; i < choices.getCount(); i++) {
            if (((app.countdown.WidgetConfig) choices.getItemAtPosition(i)).eventName.equals(title)) {
                // Clicks every row whose title matches; a null view is enough because the
                // activity's listener only uses the position.
                choices.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void widgetSetUpLinksAStoredEventAndTheWidgetShowsIt() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A real widget id lets the provider's redraw be read back through getViewFor.
        int widgetId = shadowOf(manager).createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        EventItem stored = Events.store(context, Events.day(12), "Holiday", 1, "10", "1");
        Events.forgetFileProviderRoots();
        Events.storeImage(context, "sea.png");
        // commit writes synchronously, so the activity sees the image name when it opens.
        prefs.edit().putString(stored.key + "_rid", "sea.png").commit();
        AddNoteActivity add = openForWidget(widgetId);
        assertEquals(View.VISIBLE, add.findViewById(R.id.widget_options).getVisibility());
        ListView choices = add.findViewById(R.id.event_choices);
        // One stored event and the one DeviceCalendar row.
        assertEquals(2, choices.getCount());
        View first = choices.getAdapter().getView(0, null, choices);
        // The stored event is listed first because loadChoices adds stored events before calendar
        // events.
        assertEquals("Holiday", ((TextView) first.findViewById(R.id.txt_note)).getText().toString());

        choose(add, "Holiday");
        assertEquals("Holiday", add.titleText.getText().toString());
        ((Spinner) add.findViewById(R.id.spin_bg)).setSelection(3);
        add.findViewById(R.id.bt_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(widgetId, shadowOf(add).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(stored.key, prefs.getString(widgetId + "key", null));
        // the stored event keeps its reminder, hour, count option and picture
        assertEquals((0xFFF44336) + "_0_0_sea.png_1_10", prefs.getString(widgetId + "_wid", null));
        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(1, row.getInt(4));
        // The row is found by its widget tag, which save put into the note.
        assertEquals(widgetId + "_wid", new EventDatabase(context).getEventByEndDate(widgetId + "_wid").note);
        // Runs the broadcast, then advances the clock one second so work posted for later also
        // runs.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView title = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.txt_note);
        assertEquals("Holiday", title.getText().toString());
        TextView date = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.txt_date);
        // The stored hour "10" is shown as 10:00 after the date.
        assertTrue(date.getText().toString().endsWith(" 10:00"));
    }

    @Test
    public void aDeviceCalendarEventIsParsedIntoTheFormAndAdded() {
        // Any non-zero id shows the widget options; no widget is created, so only the saved
        // entries are checked.
        AddNoteActivity add = openForWidget(5);
        choose(add, "Concert");
        assertEquals("Concert", add.titleText.getText().toString());
        Calendar day = Events.day(3);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), add.datePicker.getDayOfMonth());
        assertEquals(day.get(Calendar.MONTH), add.datePicker.getMonth());
        assertEquals(day.get(Calendar.YEAR), add.datePicker.getYear());
        // Position 21 is hour 20, the last part of the widget entry below.
        add.hourSpinner.setSelection(21);
        add.findViewById(R.id.bt_save).performClick();

        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Concert", row.getString(1));
        assertEquals("5_wid", row.getString(3));
        assertEquals(row.getString(0), prefs.getString("5key", null));
        // Default colours, no image "na", days option "0" and hour 20.
        assertEquals("0_0_0_na_0_20", prefs.getString("5_wid", null));
    }
}
