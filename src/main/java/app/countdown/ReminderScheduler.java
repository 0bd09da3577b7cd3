package app.countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

public class ReminderScheduler
{

    /**
     * Replaces the single reminder alarm for receiver cls. The request code is 8989 and the alarm
     * repeats about once a day.
     */
    public static void scheduleReminder(Context context, Class<?> cls, Date eventDate, String keyv, String note) {


        Calendar now = Calendar.getInstance();
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTime(eventDate);

        // Remind a day ahead only if the event is at least 2 days after the current date
        if (scheduleTime.before(now) || CalendarUtils.daysBetween(now, scheduleTime) < 2) {

            // if schedule time is not 2 days later, just schedule the alarm to
            // repeat immediately
            scheduleTime.setTime(now.getTime());
        }
        else {

            // schedule the notification 1 day earlier at 8:00
            scheduleTime.add(Calendar.DATE, -1);
            scheduleTime.set(Calendar.HOUR_OF_DAY, 8);
            scheduleTime.set(Calendar.MINUTE, 00);
            scheduleTime.set(Calendar.SECOND, 0);
        }

        // disable before schedule
        ComponentName receiver = new ComponentName(context,cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Intent intent1 = new Intent(context, cls);
        intent1.setAction("countdown.EVENT_ACTION");
        // Same component, action and request code as intent2, so this resolves to the existing
        // PendingIntent; extras take no part in that match.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(context, 8989, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();

        // enable the receiver
        receiver = new ComponentName(context,cls);
        pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent2 = new Intent(context, cls);
        intent2.setAction("countdown.EVENT_ACTION");
        intent2.putExtra("title", keyv);
        intent2.putExtra("content", note);
        // FLAG_UPDATE_CURRENT puts the new title and content extras on the shared PendingIntent.
        // Only one reminder exists at a time.
        PendingIntent senderNotification = PendingIntent.getBroadcast(context, 8989, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am1 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Once a day. Inexact repeating lets delivery drift from
        // the set time.
        am1.setInexactRepeating(AlarmManager.RTC_WAKEUP, scheduleTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, senderNotification);


    }

}
