/*
 * Drives the calendar screen under Robolectric. Events are seeded through Events.store and the
 * activity is started with start(). Results are read from the rows added to bottomSheet, flattened
 * by rows() into "date|details" strings, and from the month grid inside calendarView, where
 * position() finds a day through each cell's Date item. Tests cover the month's rows and icons,
 * navigation through the header's children, tapping a day to open EventListActivity with that
 * day's event as a parcel extra, adding through the add screen with its alarm, the menu, and
 * colours reapplied when the screen returns.
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.CalendarUtils;
import app.countdown.EventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application the activities also run in, so data stored here is what they load.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds and resumes the activity, then idles the main looper so posted loading has run before
     * rows or the grid are read.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The rows under the calendar, as "date text|details text". */
    static List<String> rows(MainActivity activity) {
        // Only ViewGroup children count as rows. A later test reads child 2 * index, which relies
        // on rows sitting at even child positions. The date text is found by view id 2, and the
        // details are the row's second child.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.bottomSheet.getChildCount(); i++) {
            View row = activity.bottomSheet.getChildAt(i);
            if (row instanceof ViewGroup) {
                rows.add(((TextView) row.findViewById(2)).getText() + "|" + ((TextView) ((ViewGroup) row).getChildAt(1)).getText());
            }
        }
        return rows;
    }

    static GridView grid(View calendarView) {
        // Child 1 of the calendar view is the day grid; child 0 is the header used by the
        // navigation and colour tests.
        return (GridView) ((ViewGroup) calendarView).getChildAt(1);
    }

    /** The position of the day on the calendar's page, or -1. */
    static int position(GridView grid, Calendar day) {
        // Returns the first cell whose Date is 0 days from day by CalendarUtils.daysBetween, or -1
        // when the shown page lacks that day.
        for (int i = 0; i < grid.getCount(); i++) {
            Calendar cell = Calendar.getInstance();
            cell.setTime((Date) grid.getItemAtPosition(i));
            if (CalendarUtils.daysBetween(day, cell) == 0) {
                return i;
            }
        }
        return -1;
    }

    static void click(GridView grid, Calendar day) {
        int position = position(grid, day);
        // Passes the cell's own view as the clicked view, the way a tap would.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Today with only the day of month changed; the days used here (10, 12, 13, 15, 20) exist in
     * every month.
     */
    static Calendar dayOfThisMonth(int dayOfMonth) {
        Calendar day = CalendarUtils.today();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day;
    }

    /**
     * The string rows() gives for a row: the short weekday name in the default locale, a newline,
     * the day of month, a bar, then the details.
     */
    private static String row(Calendar day, String details) {
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + "\n"
                + day.get(Calendar.DAY_OF_MONTH) + "|" + details;
    }

    @Test
    public void startMarksAndListsTheStoredEventsOfTheMonth() {
        Calendar day = dayOfThisMonth(15);
        Events.store(context, day, "Party", 0, "", "0");
        Calendar next = dayOfThisMonth(15);
        next.add(Calendar.MONTH, 1);
        Events.store(context, next, "Later", 0, "", "0");

        MainActivity activity = start();

        // Only the event of the shown month is listed. Its countdown is built by the activity's
        // own formatRemainingTime from the days between now and the 15th.
        assertEquals(List.of(row(day, "Party\n" + activity.formatRemainingTime(CalendarUtils.daysBetween(Calendar.getInstance(), day), activity, ""))), rows(activity));
        GridView grid = grid(activity.calendarView);
        // The 15th's cell shows event_icon, and the 16th's cell has no drawable.
        ImageView icon = grid.getChildAt(position(grid, day)).findViewById(R.id.dayIcon);
        assertEquals(R.drawable.event_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        day.add(Calendar.DATE, 1);
        assertNull(((ImageView) grid.getChildAt(position(grid, day)).findViewById(R.id.dayIcon)).getDrawable());
    }

    @Test
    public void rowsShowTheHourTheCountOptionAndTheImage() throws Exception {
        // This class has no setup method, so the test clears FileProvider's roots before using a
        // picture itself.
        Events.forgetFileProviderRoots();
        Calendar today = CalendarUtils.today();
        // The current hour, so a today event at this hour reads "Today 0 hours ago".
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        EventItem withHour = Events.store(context, today, "Meeting", 0, hour, "0");
        Calendar tomorrow = Events.day(1);
        Events.store(context, tomorrow, "Days", 0, "", "0");
        Events.store(context, tomorrow, "Hours", 0, "", "1");
        // An hour of "na" is shown like an empty hour: "Today " with nothing after it.
        Events.store(context, today, "Imported", 0, "na", "0");
        Events.storeImage(context, "pic.png");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(withHour.key + "_rid", "pic.png").commit();
        MainActivity activity = start();

        activity.loadEventsForMonth(String.valueOf(today.get(Calendar.MONTH) + 1), String.valueOf(today.get(Calendar.YEAR)));
        int meeting = rows(activity).indexOf(row(today, "Meeting\nToday 0 hours ago"));
        assertTrue(rows(activity).contains(row(today, "Imported\nToday ")));
        // The row's position in rows() is doubled to reach its child in bottomSheet. Its first
        // child carries the picture as a background bitmap.
        View image = ((ViewGroup) activity.bottomSheet.getChildAt(2 * meeting)).getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getBackground()).getBitmap());

        activity.loadEventsForMonth(String.valueOf(tomorrow.get(Calendar.MONTH) + 1), String.valueOf(tomorrow.get(Calendar.YEAR)));
        // With count option "0", tomorrow reads "1 days until".
        assertTrue(rows(activity).contains(row(tomorrow, "Days\n1 days until")));
        // whole 24-hour periods: less than one is left until tomorrow's midnight
        assertTrue(rows(activity).contains(row(tomorrow, "Hours\nToday ")));
    }

    @Test
    public void nextAndPreviousRebuildTheRowsForTheShownMonth() {
        Calendar next = dayOfThisMonth(10);
        next.add(Calendar.MONTH, 1);
        Events.store(context, next, "Next month", 0, "", "0");
        Calendar last = dayOfThisMonth(10);
        last.add(Calendar.MONTH, -1);
        Events.store(context, last, "Last month", 0, "", "0");
        MainActivity activity = start();
        ViewGroup header = (ViewGroup) ((ViewGroup) activity.calendarView).getChildAt(0);
        // The starting month holds neither event, so there are no rows. Header children 2 and 0
        // move forward and back one month.
        assertTrue(rows(activity).isEmpty());

        header.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(next.get(Calendar.MONTH), activity.calendarView.getCurrentPageDate().get(Calendar.MONTH));
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).contains("Next month"));

        header.getChildAt(0).performClick();
        // Two moves back from next month reach last month, and the rows are rebuilt to show only
        // its event.
        header.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(last.get(Calendar.MONTH), activity.calendarView.getCurrentPageDate().get(Calendar.MONTH));
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).contains("Last month"));
    }

    @Test
    public void tappingADayOpensTheListOfThatDay() {
        Calendar day = dayOfThisMonth(12);
        Events.store(context, day, "Twelfth", 0, "", "0");
        Events.store(context, dayOfThisMonth(13), "Thirteenth", 0, "", "0");
        MainActivity activity = start();

        click(grid(activity.calendarView), day);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), intent.getComponent().getClassName());
        // The tap sends "viewlistaction" with the matched event as the "event" extra, and the list
        // screen opened with that intent shows only that event.
        assertEquals("viewlistaction", intent.getAction());
        EventItem extra = intent.getParcelableExtra("event");
        assertEquals("Twelfth", extra.title);
        // The position is reset to 0 after writing, so createFromParcel reads from the start and
        // must bring back the same eventId.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        extra.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(extra.eventId, EventItem.CREATOR.createFromParcel(parcel).eventId);
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.eventlist);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Twelfth", ((EventItem) listView.getAdapter().getItem(0)).title);

        click(grid(activity.calendarView), dayOfThisMonth(20));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("viewlistaction", intent.getAction());
        // A day with no event sends no extra, and the list screen then shows the noevent toast.
        assertNull(intent.getParcelableExtra("event"));
        Robolectric.buildActivity(EventListActivity.class, intent).setup();
        assertEquals(context.getString(R.string.noevent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The floating button starts AddNoteActivity for a result with request code 44 and action
     * "addeventaction". The filled screen saves and finishes, and its result is fed back through
     * receiveResult. The calendar must then show the event's month with one row and a day icon.
     */
    private void addThroughTheAddScreen(boolean remind) {
        MainActivity activity = start();
        activity.findViewById(R.id.floatingActionButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(44, request.requestCode);
        assertEquals("addeventaction", request.intent.getAction());
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, request.intent).setup().get();
        add.titleText.setText("Trip");
        Calendar day = Events.day(5);
        add.setDate(day);
        add.remindBox.setChecked(remind);
        add.findViewById(R.id.bt_save).performClick();
        assertTrue(add.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(day.get(Calendar.MONTH), activity.calendarView.getCurrentPageDate().get(Calendar.MONTH));
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).contains("Trip\n5 days until"));
        GridView grid = grid(activity.calendarView);
        assertNotNull(((ImageView) grid.getChildAt(position(grid, day)).findViewById(R.id.dayIcon)).getDrawable());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm is scheduled only when the reminder box was checked.
        assertEquals(remind, shadowOf(alarms).getNextScheduledAlarm() != null);
    }

    @Test
    public void addingAnEventWithAReminderMarksListsAndSchedulesIt() {
        addThroughTheAddScreen(true);
    }

    @Test
    public void addingAnEventWithoutAReminderSchedulesNothing() {
        addThroughTheAddScreen(false);
    }

    @Test
    public void menuOpensTheEventListAndThePreferences() {
        MainActivity activity = start();
        // The event menu item opens EventListActivity, and the preferences item opens
        // MyPreferenceActivity.
        shadowOf(activity).clickMenuItem(R.id.event_item);
        assertEquals(EventListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.preferences);
        assertEquals(MyPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenColoursShowWhenTheScreenIsShownAgain() {
        Events.store(context, CalendarUtils.today(), "Coloured", 0, "", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        // Before any colour is stored, the background is opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) activity.coordinatorLayout.getBackground()).getColor());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bg_color", 0x0F112233).putInt("text_color", 0x0FFFEE00).commit();
        // The colours are written while the screen already exists, and going through stop and
        // restart makes it apply them without being recreated.
        controller.pause().stop().restart().start().resume().postResume();

        assertEquals(0x0F112233, ((ColorDrawable) activity.coordinatorLayout.getBackground()).getColor());
        assertEquals(0x0F112233, ((ColorDrawable) activity.bottomSheet.getBackground()).getColor());
        assertEquals(0x0F112233, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        ViewGroup header = (ViewGroup) ((ViewGroup) activity.calendarView).getChildAt(0);
        // text_color reaches the header's middle child and, after loadEventsForMonth rebuilds the
        // rows, the details text of the first row.
        assertEquals(0x0FFFEE00, ((TextView) header.getChildAt(1)).getCurrentTextColor());
        activity.loadEventsForMonth(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals(0x0FFFEE00, ((TextView) ((ViewGroup) activity.bottomSheet.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
    }
}
