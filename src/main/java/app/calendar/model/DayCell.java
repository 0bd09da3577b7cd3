package app.calendar.model;

import android.view.View;

import app.calendar.CalendarUtils;

import java.util.Calendar;

/**
 * A day of the calendar page and the view that shows it. Two cells are equal when their days are.
 */
public class DayCell {

    public final View view;
    public final Calendar calendar;

    public DayCell(View view, Calendar calendar) {
        this.view = view;
        this.calendar = calendar;
    }

    public DayCell(Calendar calendar) {
        this(null, calendar);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DayCell && CalendarUtils.daysBetween(calendar, ((DayCell) other).calendar) == 0;
    }

    @Override
    public int hashCode() {
        return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
