/*
 * Robolectric tests for the day arithmetic and painting in CalendarUtils, the remaining-time text
 * of MainActivity and the selection rules of the calendar view. The view tests build a
 * CalendarView on the current month through calendar, click day cells of its grid through
 * MainActivityTest's helpers and compare the sorted day numbers in settings.selectedDays.
 */
package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.calendar.CalendarUtils;
import app.calendar.model.CalendarSettings;
import app.calendar.model.DayCell;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    private final MainActivity activity = MainActivityTest.start();

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        // Uses the default time zone with seconds and milliseconds 0, so equal arguments give
        // equal calendars.
        return new GregorianCalendar(year, month, day, hour, minute);
    }

    @Test
    public void formatRemainingTimeBounds() {
        // The current hour, which the one case with an hour expects to yield "0 hours ago".
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // Each case is days, hour text and expected text: under 7 days only the count shows; from
        // 7, whole weeks and leftover days, e.g. 29 is 4 weeks 1; from 30, months of 30 days, e.g.
        // 45 is 1 months 15; negative counts say "since".
        String[][] cases = {
                {"0", "", "Today "}, {"0", hour, "Today 0 hours ago"},
                {"6", "", "6 days until"}, {"7", "", "7 (1 weeks) days until"},
                {"29", "", "29 (4 weeks 1) days until"}, {"30", "", "30 (1 months) days until"},
                {"45", "", "45 (1 months 15) days until"}, {"14", "", "14 (2 weeks) days until"},
                {"-6", "", "6 days since"}, {"-10", "", "10 (1 weeks 3) days since"},
                {"-60", "", "60 (2 months) days since"}};
        for (String[] c : cases) {
            assertEquals(c[2], activity.formatRemainingTime(Long.parseLong(c[0]), activity, c[1]));
        }
    }

    @Test
    public void dayCountsIgnoreTheTimeOfDayAndDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // New York moves clocks forward on 8 March 2026, so local days around it are not 24
            // hours long.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar lateEvening = at(2026, Calendar.MARCH, 7, 23, 30);
            Calendar afterMidnight = at(2026, Calendar.MARCH, 8, 0, 30);
            assertEquals(1, CalendarUtils.daysBetween(lateEvening, afterMidnight));
            assertEquals(-1, CalendarUtils.daysBetween(afterMidnight, lateEvening));
            // The Date overload counts whole 24-hour periods: 23:30 to 00:30 is one hour, so 0,
            // though the dates differ by one.
            assertEquals(0, CalendarUtils.daysBetween(lateEvening.getTime(), afterMidnight.getTime()));
            // the night of the change has 23 hours
            Calendar before = at(2026, Calendar.MARCH, 8, 0, 0);
            Calendar after = at(2026, Calendar.MARCH, 9, 0, 0);
            assertEquals(1, CalendarUtils.daysBetween(before, after));
            assertEquals(0, CalendarUtils.daysBetween(before.getTime(), after.getTime()));
            // 8 March 00:00 to 10 March 01:00 is 23 + 24 + 1 = 48 hours, exactly two periods; the
            // reverse gives -2 because division truncates toward zero.
            assertEquals(2, CalendarUtils.daysBetween(before.getTime(), at(2026, Calendar.MARCH, 10, 1, 0).getTime()));
            assertEquals(-2, CalendarUtils.daysBetween(at(2026, Calendar.MARCH, 10, 1, 0).getTime(), before.getTime()));
        } finally {
            // Restoring the zone keeps the other tests on the machine's default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rangeHoldsTheDaysStrictlyBetweenInOrder() {
        List<Calendar> range = CalendarUtils.daysStrictlyBetween(at(2026, Calendar.JANUARY, 30, 15, 0), at(2026, Calendar.FEBRUARY, 2, 9, 0));
        // 30 January to 2 February is 3 days apart, so there are 2 inner days, each at midnight
        // whatever the ends' times.
        assertEquals(List.of(at(2026, Calendar.JANUARY, 31, 0, 0), at(2026, Calendar.FEBRUARY, 1, 0, 0)), range);
        // Swapping the ends gives the same list, earliest first.
        assertEquals(range, CalendarUtils.daysStrictlyBetween(at(2026, Calendar.FEBRUARY, 2, 0, 0), at(2026, Calendar.JANUARY, 30, 0, 0)));
        // Adjacent days have nothing strictly between them.
        assertTrue(CalendarUtils.daysStrictlyBetween(at(2026, Calendar.JANUARY, 30, 0, 0), at(2026, Calendar.JANUARY, 31, 0, 0)).isEmpty());
    }

    @Test
    public void daysArePaintedAsTodayPlainOrSelected() {
        CalendarSettings settings = new CalendarSettings(activity);
        settings.dayColor = Color.BLACK;
        settings.todayColor = Color.BLUE;
        settings.selectedColor = Color.WHITE;
        settings.selectedDrawable = new ColorDrawable(Color.RED);
        TextView label = new TextView(activity);
        CalendarUtils.paintSelectedDay(label, settings);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(settings.selectedDrawable, label.getBackground());
        Calendar now = Calendar.getInstance();
        // now and today share a date, so today's colour applies and the selected background is
        // cleared.
        CalendarUtils.paintDay(now, CalendarUtils.today(), label, settings);
        assertEquals(Color.BLUE, label.getCurrentTextColor());
        assertNull(label.getBackground());
        now.add(Calendar.DATE, 1);
        CalendarUtils.paintDay(now, CalendarUtils.today(), label, settings);
        // Tomorrow is not today, so the plain day colour applies.
        assertEquals(Color.BLACK, label.getCurrentTextColor());
    }

    /** A calendar view on the current month, laid out so its day cells exist. */
    private CalendarView calendar(int selectionMode) {
        CalendarView view = new CalendarView(activity, null);
        // The tests below use 1 for single, 2 for multiple and 3 for range selection.
        view.settings.selectionMode = selectionMode;
        view.setOnDayClickListener((MainActivity.MainActivityEventListener) event -> { });
        // Exact width 700 and unspecified height, then layout, so the grid at child index 1
        // creates its day cells for clicks.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        return view;
    }

    private static List<Integer> selected(CalendarView view) {
        List<Integer> days = new ArrayList<>();
        for (DayCell cell : view.settings.selectedDays) {
            days.add(cell.calendar.get(Calendar.DAY_OF_MONTH));
        }
        days.sort(null);
        return days;
    }

    private static void click(CalendarView view, int dayOfMonth) {
        MainActivityTest.click((GridView) view.getChildAt(1), MainActivityTest.dayOfThisMonth(dayOfMonth));
    }

    @Test
    public void singleSelectionMovesToAnEnabledDayOfTheMonth() {
        CalendarView view = calendar(1);
        view.settings.selectDate(MainActivityTest.dayOfThisMonth(1));
        // Day 4 is disabled, so the click on it below must leave the selection unchanged.
        view.settings.disabledDates.add(MainActivityTest.dayOfThisMonth(4));
        click(view, 3);
        assertEquals(List.of(3), selected(view));
        click(view, 4);
        assertEquals(List.of(3), selected(view));
        Calendar otherMonth = MainActivityTest.dayOfThisMonth(1);
        otherMonth.add(Calendar.DATE, -1);
        // A day of the previous month leaves the single selection alone.
        MainActivityTest.click((GridView) view.getChildAt(1), otherMonth);
        assertEquals(List.of(3), selected(view));
    }

    @Test
    public void multipleSelectionTogglesDaysWithinMinAndMax() {
        CalendarView view = calendar(2);
        // Days before day 2 are out of range, so clicking day 1 later is ignored.
        view.settings.minDate = MainActivityTest.dayOfThisMonth(2);
        click(view, 5);
        click(view, 6);
        assertEquals(List.of(5, 6), selected(view));
        // A second click on a selected day takes it out.
        click(view, 5);
        assertEquals(List.of(6), selected(view));
        click(view, 1);
        assertEquals(List.of(6), selected(view));
    }

    @Test
    public void rangeSelectionLeavesOutDisabledDaysAndKeepsMaxSelections() {
        CalendarView view = calendar(3);
        view.settings.disabledDates.add(MainActivityTest.dayOfThisMonth(4));
        click(view, 2);
        assertEquals(List.of(2), selected(view));
        click(view, 6);
        // The range 2 to 6 holds every day between except disabled day 4.
        assertEquals(List.of(2, 3, 5, 6), selected(view));
        click(view, 10);
        // A third click starts a new range at the clicked day.
        assertEquals(List.of(10), selected(view));

        view = calendar(3);
        view.settings.maxSelections = 3;
        click(view, 2);
        click(view, 5);
        // past the limit: the days between, but not the clicked end day
        assertEquals(List.of(2, 3, 4), selected(view));
    }

    @Test
    public void setDateOutsideMinAndMaxThrows() throws Exception {
        CalendarView view = calendar(0);
        // maxDate falls on day 20, and the date one month later lies past it.
        view.settings.maxDate = MainActivityTest.dayOfThisMonth(20);
        Calendar later = MainActivityTest.dayOfThisMonth(20);
        later.add(Calendar.MONTH, 1);
        try {
            view.setDate(later);
            fail();
        } catch (OutOfDateRangeException expected) {
            // The failed setDate left the page on the current month.
            assertEquals(Calendar.getInstance().get(Calendar.MONTH), view.getCurrentPageDate().get(Calendar.MONTH));
        }
        // Day 20 itself is within range and must not throw.
        view.setDate(MainActivityTest.dayOfThisMonth(20));
    }
}
