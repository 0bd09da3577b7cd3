package app.calendar;

import android.widget.TextView;

import app.calendar.model.CalendarSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's static helpers for day counts, day ranges and painting calendar days.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Signed number of calendar days from from's date to to's date. The time of day is ignored,
     * and a daylight-saving change between the two does not shift the count.
     */
    public static long daysBetween(Calendar from, Calendar to) {
        return (utcDay(to) - utcDay(from)) / 86400000L;
    }

    /**
     * Signed number of whole 24-hour periods from one instant to the other.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 86400000L);
    }

    /**
     * Today at midnight.
     */
    public static Calendar today() {
        Calendar today = Calendar.getInstance();
        setMidnight(today);
        return today;
    }

    /**
     * Sets the calendar to midnight of its own day, in place.
     */
    public static void setMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The days strictly between the two days, at midnight, from the earlier to the later.
     */
    public static List<Calendar> daysStrictlyBetween(Calendar first, Calendar last) {
        boolean forward = daysBetween(first, last) >= 0;
        Calendar day = (Calendar) (forward ? first : last).clone();
        setMidnight(day);
        long between = Math.abs(daysBetween(first, last)) - 1;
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
    public static void paintSelectedDay(TextView dayLabel, CalendarSettings settings) {
        dayLabel.setTextColor(settings.selectedColor);
        dayLabel.setBackground(settings.selectedDrawable);
    }

    /**
     * Paints a day that is not selected: today in todayColor, any other day in dayColor. A day
     * kept without its view (a range's inner days) has nothing to paint.
     */
    public static void paintDay(Calendar day, Calendar today, TextView dayLabel, CalendarSettings settings) {
        if (dayLabel == null) {
            return;
        }
        dayLabel.setTextColor(daysBetween(day, today) == 0 ? settings.todayColor : settings.dayColor);
        dayLabel.setBackground(null);
    }

    private static long utcDay(Calendar calendar) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
