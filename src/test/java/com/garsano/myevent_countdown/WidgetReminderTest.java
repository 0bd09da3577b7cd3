/*
 * Checks the home-screen countdown widget and the event reminders under Robolectric's shadow
 * AppWidgetManager, AlarmManager and NotificationManager. linkedWidget makes a widget and an event
 * and ties them through the event row and two default-preference entries; changed then broadcasts
 * to CountdownAppWidgetProvider and runs the main looper, and text and color read the views the
 * shadow built from the provider's output. The reminder tests call ReminderScheduler and
 * AlarmReceiver directly and read back the single alarm left scheduled and the notification
 * posted.
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.countdown.EventDatabase;
import app.countdown.EventItem;
import app.countdown.ReminderScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void forgetFileProviderRoots() throws Exception {
        Events.forgetFileProviderRoots();
    }

    /** A widget linked to a new event, as AddNoteActivity links them. */
    private int linkedWidget(int days, String parts) {
        int widgetId = shadowOf(manager).createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        EventItem event = Events.store(context, Events.day(days), "Launch", 0, "", "0");
        // The event row's enddate gets the widget id plus _wid, and the preferences below map the
        // id to the event key and to the underscore-separated appearance string in parts.
        new EventDatabase(context).getWritableDatabase().execSQL("UPDATE tblevent SET enddate = ? WHERE eid = ?", new Object[]{widgetId + "_wid", event.key});
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(widgetId + "key", event.key).putString(widgetId + "_wid", parts).commit();
        return widgetId;
    }

    private void changed(String action) {
        // An explicit intent, so the provider gets the broadcast whatever the action; the tests
        // send both the custom DATABASE_CHANGED action and the standard update action.
        context.sendBroadcast(new Intent(context, CountdownAppWidgetProvider.class).setAction(action));
        ShadowLooper.idleMainLooper();
        // Then moves the clock a second forward, running work posted with a delay of up to one
        // second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int widgetId, int id) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private int color(int widgetId, int id) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void aLinkedWidgetShowsItsEventAndATapOpensTheAddScreen() throws Exception {
        Events.storeImage(context, "back.png");
        // Parts in order as the asserts below check them: background of wl red, day count green,
        // note blue, the stored image back.png, a 0, and the hour 18 that ends the date.
        int widgetId = linkedWidget(45, Color.RED + "_" + Color.GREEN + "_" + Color.BLUE + "_back.png_0_18");
        changed("countdown.DATABASE_CHANGED");

        assertEquals("Launch", text(widgetId, R.id.txt_note));
        assertEquals("45", text(widgetId, R.id.txt_daysleft));
        assertEquals(context.getString(R.string.until), text(widgetId, R.id.txt_label));
        assertEquals(new SimpleDateFormat("dd/M/yyyy", Locale.getDefault()).format(Events.day(45).getTime()) + " 18:00", text(widgetId, R.id.txt_date));
        // 45 days is 30 plus 15, giving one month and 15 left over, the same text formatDuration
        // gives for -45.
        assertEquals("(1 months 15)", text(widgetId, R.id.txt_week));
        assertEquals(Color.GREEN, color(widgetId, R.id.txt_daysleft));
        assertEquals(Color.BLUE, color(widgetId, R.id.txt_note));
        View root = shadowOf(manager).getViewFor(widgetId);
        assertEquals(Color.RED, ((ColorDrawable) root.findViewById(R.id.wl).getBackground()).getColor());
        assertNotNull(((ImageView) root.findViewById(R.id.backimage)).getDrawable());

        root.findViewById(R.id.wl).performClick();
        // The widget's tap opens AddNoteActivity with the add action and its own widget id, read
        // from the next started activity.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("addeventaction", tap.getAction());
        assertEquals(widgetId, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void todayAtFortySpWithDefaultColoursAndFewerParts() {
        // Only two zero parts: the asserts show the fallbacks, a yellow count at 40sp converted to
        // pixels, a white note, a fixed background and a date with no hour, just a trailing space.
        int widgetId = linkedWidget(0, "0_0");
        changed(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals(context.getString(R.string.today), text(widgetId, R.id.txt_daysleft));
        assertEquals("", text(widgetId, R.id.txt_label));
        TextView count = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.txt_daysleft);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, context.getResources().getDisplayMetrics()), count.getTextSize(), 0.01);
        assertEquals(Color.YELLOW, color(widgetId, R.id.txt_daysleft));
        assertEquals(Color.WHITE, color(widgetId, R.id.txt_note));
        assertEquals(new SimpleDateFormat("dd/M/yyyy", Locale.getDefault()).format(Events.day(0).getTime()) + " ", text(widgetId, R.id.txt_date));
        assertEquals(0xCC303F9F, ((ColorDrawable) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.wl).getBackground()).getColor());

        // A second widget on an event three days past; its label reads since.
        int past = linkedWidget(-3, "0_0_0_na_1");
        changed("countdown.DATABASE_CHANGED");
        assertEquals(context.getString(R.string.since), text(past, R.id.txt_label));
    }

    @Test
    public void aWidgetWithoutAnEventIsLeftAlone() {
        // No event or preferences for this id, so the note is still empty after the broadcast.
        int widgetId = shadowOf(manager).createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        changed("countdown.DATABASE_CHANGED");
        assertEquals("", text(widgetId, R.id.txt_note));
    }

    @Test
    public void formatDurationBounds() {
        CountdownAppWidgetProvider provider = new CountdownAppWidgetProvider();
        // The provider is made directly rather than by a broadcast, so its context field is set by
        // hand.
        provider.context = context;
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // Worked bounds: under seven days either way gives nothing, 7 is one week, 29 is four
        // weeks and 1 (4 times 7 plus 1), 30 is one month, the sign of -45 is dropped, and day 0
        // gives text only when an hour string is passed.
        assertEquals("", provider.formatDuration(6, ""));
        assertEquals("(1 weeks)", provider.formatDuration(7, ""));
        assertEquals("(4 weeks 1)", provider.formatDuration(29, ""));
        assertEquals("(1 months)", provider.formatDuration(30, ""));
        assertEquals("(1 months 15)", provider.formatDuration(-45, ""));
        assertEquals("", provider.formatDuration(-6, ""));
        assertEquals("", provider.formatDuration(0, ""));
        assertEquals("0 hours ago", provider.formatDuration(0, hour));
    }

    private static ShadowAlarmManager.ScheduledAlarm onlyAlarm(AlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm must be scheduled, so each call in the loops below must replace the
        // alarm from the call before.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    @Test
    public void aReminderIsSetForEightTheDayBeforeOrAtOnce() {
        for (int days : new int[]{10, 2}) {
            ReminderScheduler.scheduleReminder(context, AlarmReceiver.class, Events.day(days).getTime(), "Title " + days, "text");
            ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm(alarms);
            // The expected trigger is 8:00 on the day before the event, 9 days ahead for an event
            // 10 days ahead, repeating once a day.
            Calendar expected = Events.day(days - 1);
            expected.set(Calendar.HOUR_OF_DAY, 8);
            assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals("Title " + days, shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
        }
        // Events one day away, today or past get an alarm at the moment of the call, bounded by
        // the clock read before and after it.
        for (int days : new int[]{1, 0, -5}) {
            long before = System.currentTimeMillis();
            ReminderScheduler.scheduleReminder(context, AlarmReceiver.class, Events.day(days).getTime(), "Soon", "text");
            long at = onlyAlarm(alarms).getTriggerAtMs();
            assertTrue(at >= before && at <= System.currentTimeMillis());
        }
    }

    @Test
    public void aFiredReminderPostsTheNotification() {
        ReminderScheduler.scheduleReminder(context, AlarmReceiver.class, Events.day(3).getTime(), "Concert", "3 days until");
        // The intent saved in the alarm's PendingIntent is what the alarm would deliver, handed
        // straight to onReceive.
        Intent fired = shadowOf(onlyAlarm(alarms).operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);

        // Besides title and text, the notification posted under 8989 uses the default channel,
        // cancels on tap and has MainActivity as the last intent of its content intent.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8989);
        assertEquals("Concert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 days until", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void afterABootTheRemindedEventsAreSetAgain() {
        Events.store(context, Events.day(4), "Not reminded", 0, "", "0");
        // A bare reminded row holding only a date string; afterwards a single alarm exists and it
        // belongs to the event stored last.
        new EventDatabase(context).getWritableDatabase().execSQL("INSERT INTO tblevent(statedate, reminded) VALUES(?, 1)", new Object[]{"05/3/2027"});
        Events.store(context, Events.day(10), "Reminded", 1, "", "0");
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent alarm = shadowOf(onlyAlarm(alarms).operation).getSavedIntent();
        assertEquals("Reminded", alarm.getStringExtra("title"));
        // 10 days is 7 plus 3, so the count is followed by (1 weeks 3) from formatDuration, and
        // the boot posts no notification.
        assertEquals("10 (1 weeks 3) days until", alarm.getStringExtra("content"));
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8989));
    }

    @Test
    public void aBootWithNoRemindedEventSetsNothing() {
        Events.store(context, Events.day(4), "Not reminded", 0, "", "0");
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
