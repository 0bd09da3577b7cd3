package a.b.k;

import android.app.Notification;
import android.os.Bundle;
import android.widget.TextView;

import app.calendar.model.CalendarSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's static helpers for day counts, day ranges, painting calendar days and notification
 * extras.
 */
public final class a0 {

    private a0() {
    }

    /**
     * Signed number of calendar days from from's date to to's date. The time of day is ignored,
     * and a daylight-saving change between the two does not shift the count.
     */
    public static long b(Calendar from, Calendar to) {
        return (utcDay(to) - utcDay(from)) / 86400000L;
    }

    /**
     * Signed number of whole 24-hour periods from one instant to the other.
     */
    public static int b(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 86400000L);
    }

    /**
     * Today at midnight.
     */
    public static Calendar b() {
        Calendar today = Calendar.getInstance();
        b(today);
        return today;
    }

    /**
     * Sets the calendar to midnight of its own day, in place.
     */
    public static void b(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The days strictly between the two days, at midnight, from the earlier to the later.
     */
    public static List<Calendar> a(Calendar first, Calendar last) {
        boolean forward = b(first, last) >= 0;
        Calendar day = (Calendar) (forward ? first : last).clone();
        b(day);
        long between = Math.abs(b(first, last)) - 1;
        List<Calendar> days = new ArrayList<>();
        for (long i = 0; i < between; i++) {
            day.add(Calendar.DATE, 1);
            days.add((Calendar) day.clone());
        }
        return days;
    }

    /**
     * Paints a selected day.
     */
    public static void a(TextView dayLabel, CalendarSettings settings) {
        dayLabel.setTextColor(settings.selectedColor);
        dayLabel.setBackground(settings.selectedDrawable);
    }

    /**
     * Paints a day that is not selected: today in todayColor, any other day in dayColor. A day
     * kept without its view (a range's inner days) has nothing to paint.
     */
    public static void a(Calendar day, Calendar today, TextView dayLabel, CalendarSettings settings) {
        if (dayLabel == null) {
            return;
        }
        dayLabel.setTextColor(b(day, today) == 0 ? settings.todayColor : settings.dayColor);
        dayLabel.setBackground(null);
    }

    public static Bundle a(Notification notification) {
        return notification.extras;
    }

    private static long utcDay(Calendar calendar) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
