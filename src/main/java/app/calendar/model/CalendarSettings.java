/*
 * Mutable holder of display, bounds and selection options for a calendar view, shared by reference
 * between the presenter and the click handler, which read and change its public fields directly.
 * Its lists start empty rather than null, and setHighlightedDates replaces its list with a
 * normalized copy instead of filling the existing one.
 */
package app.calendar.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;

import app.calendar.CalendarEvent;
import app.calendar.CalendarUtils;
import app.calendar.click.CalendarMarker;
import app.calendar.click.DayNavigationListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarSettings {

    public int backgroundColor;
    public int headerTextSize;
    public int titleTextSize;
    public int weekdayTextSize;
    public int dayTextSize;

    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;

    public Calendar minDate;
    public Calendar maxDate;
    /**
     * Captured once when the settings object is built, so it does not move forward past midnight
     * by itself.
     */
    public Calendar today = CalendarUtils.today();

    public int dayColor;
    public int todayColor;

    public int selectedColor;
    public int titleColor;
    public int weekdayColor;

    public boolean showTitle;
    public boolean showWeekdays;

    /**
     * The click handler reads this as 0 none, 1 single, 2 multiple and 3 range.
     */
    public int selectionMode;
    public int maxSelections;
    public int cellWidth;
    public int cellHeight;
    public int rowCount;

    public Drawable todayDrawable;
    public Drawable selectedDrawable;

    public List<CalendarEvent> events = new ArrayList<>();

    public List<Calendar> disabledDates = new ArrayList<>();

    public List<Calendar> highlightedDates = new ArrayList<>();

    public List<DayCell> selectedDays = new ArrayList<>();

    public CalendarMarker listener;
    public DayNavigationListener prevListener;
    public DayNavigationListener nextListener;
    public Context context;

    public CalendarSettings(Context context){
        this.context = context;
    }

    /**
     * The lookup uses Calendar.equals, so only an exact instant with matching calendar settings
     * counts as disabled.
     */
    public boolean isDisabled(DayCell day) {
        return disabledDates.contains(day.calendar);
    }

    /**
     * Leaves exactly one selected day; unlike toDayCell, the date is not set to midnight first.
     */
    public void selectDate(Calendar date) {
        DayCell selected = new DayCell(date);
        selectedDays.clear();
        selectedDays.add(selected);
    }

    /**
     * Changes the passed Calendar in place before wrapping it.
     */
    public static DayCell toDayCell(Calendar date) {
        CalendarUtils.setMidnight(date);
        return new DayCell(date);
    }

    public DayNavigationListener getNextListener() {
        return nextListener;
    }

    public void setHighlightedDates(List<Calendar> highlightedDates) {
        // The field is reassigned to the result, and every element goes through
        // CalendarNormalizer.
        this.highlightedDates = Stream.of(highlightedDates).map(CalendarNormalizer.INSTANCE).toList();

    }

    public DayNavigationListener getPrevListener() {
        return prevListener;
    }

    public void refresh() {
    }

    /**
     * 0 is read as unset and replaced by the platform white; since 0 is also fully transparent
     * black, that color cannot be chosen here.
     */
    public int getBackgroundColor() {
        return backgroundColor == 0 ? ContextCompat.getColor(context, android.R.color.white) : backgroundColor;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

}
