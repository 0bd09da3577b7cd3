/*
 * Turns a tap on a calendar day grid into one event notification and a change of day selection.
 * onItemClick reads the tapped Date from the adapter, reports a CalendarEvent to the listener held
 * in the shared CalendarSettings, then changes the selection according to settings.selectionMode,
 * painting cells through CalendarUtils and recording them through the presenter. Each handler is
 * tied to one month, and isInMonth and isInRange limit selection to that month and to the optional
 * minDate and maxDate bounds. The handler keeps no selection of its own; the selected days live in
 * presenter.settings.selectedDays.
 */
package app.calendar.click;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.annimon.stream.Stream;

import app.calendar.CalendarEvent;
import app.calendar.CalendarUtils;
import com.garsano.myevent_countdown.R;
import app.calendar.presenter.CalendarPresenter;
import app.calendar.model.CalendarSettings;
import app.calendar.model.DayCell;

import com.garsano.myevent_countdown.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarClickHandler implements AdapterView.OnItemClickListener {

    public CalendarPresenter presenter;
    public CalendarSettings settings;
    public int month;

    public CalendarClickHandler(CalendarPresenter presenter, CalendarSettings settings, int month) {
        this.presenter = presenter;
        this.settings = settings;
        // A negative month falls back to December (Calendar.DECEMBER, 11), so -1 becomes 11; other
        // values, including ones above 11, are kept as given.
        this.month = month >= 0 ? month : Calendar.DECEMBER;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // The adapter's items must be Date objects, or the cast throws ClassCastException; the
        // GregorianCalendar uses the default time zone and locale.
        final Date clickedDate = (Date) parent.getItemAtPosition(position);
        final Calendar clickedCalendar = new GregorianCalendar();
        clickedCalendar.setTime(clickedDate);

        if (settings.listener != null) {
            // Events match by Calendar.equals, which compares the exact instant and the calendar
            // settings, so an event at another time of day on the same date is not found.
            if (settings.events != null) {
                // first event on the clicked day, or a new one for that day: exactly one event is
                // reported per click
                Stream.of(settings.events)
                        .filter(event -> event.calendar.equals(clickedCalendar))
                        .findFirst()
                        .ifPresentOrElse(this::notifyEvent, () -> notifyEvent(new CalendarEvent(clickedCalendar)));
            } else {
                notifyEvent(new CalendarEvent(clickedCalendar));
            }
        }

        final TextView dayOfMonthText = v.findViewById(R.id.dayLabel);
        // Modes 1 to 3 act only on days in this handler's month and bounds that are not disabled;
        // mode 0 sets the day with no such check, and any other value changes nothing.
        switch (settings.selectionMode) {
            case 0: // no selection
                presenter.setSelectedDay(new DayCell(v, clickedCalendar));
                break;

            case 1: // Single selection
                // Reads the first selected day, so the list must hold at least one entry; the new
                // day is painted and the old one repainted only when they differ.
                final DayCell prevDay = presenter.settings.selectedDays.get(0);
                if (prevDay != null
                        && !clickedCalendar.equals(prevDay.calendar)
                        && isInMonth(clickedCalendar)
                        && !settings.disabledDates.contains(clickedCalendar)) {
                    markDay(dayOfMonthText, clickedCalendar);
                    refreshDay(prevDay);
                }
                break;

            case 2: // Multiple selection
                if (isInMonth(clickedCalendar) && !settings.disabledDates.contains(clickedCalendar)) {
                    DayCell clickedDay = new DayCell(dayOfMonthText, clickedCalendar);
                    // An unselected day is painted as selected and an already selected one is
                    // refreshed, but addSelectedDay runs in both cases.
                    if (!presenter.settings.selectedDays.contains(clickedDay)) {
                        CalendarUtils.paintSelectedDay(dayOfMonthText, settings);
                    } else {
                        refreshDay(clickedDay);
                    }
                    presenter.addSelectedDay(clickedDay);
                }
                break;

            case 3: // Range selection
                if (isInMonth(clickedCalendar) && !settings.disabledDates.contains(clickedCalendar)) {
                    List<DayCell> selection = presenter.settings.selectedDays;
                    // The three size checks are separate ifs on the same live list, so a change
                    // made by an earlier branch through the presenter is seen by the later ones.
                    if (selection.size() > 1) {
                        // reset if start and end are already set
                        Stream.of(presenter.settings.selectedDays).forEach(this::refreshDay);
                        markDay(dayOfMonthText, clickedCalendar);
                    }

                    if (selection.size() == 1) {
                        final DayCell startDay = presenter.settings.selectedDays.get(0);
                        // Both ends are excluded, since the start is already selected; disabled
                        // days in between are skipped, but the count below still uses the full
                        // range size.
                        final List<Calendar> range = CalendarUtils.daysStrictlyBetween(startDay.calendar, clickedCalendar);
                        Stream.of(range)
                                .filter(day -> !settings.disabledDates.contains(day))
                                .forEach(day -> presenter.addSelectedDay(new DayCell(day)));

                        // In case set max selections
                        int maxValue = settings.maxSelections;
                        // The count is the range size plus one. With a range of 4 days and
                        // maxSelections 5, the count is 5, which is not below 5, so the clicked
                        // day is left out. A maxSelections of 0 means no limit.
                        int selectedDays = range.size() + 1;
                        if (maxValue == 0 || selectedDays < maxValue) {
                            CalendarUtils.paintSelectedDay(dayOfMonthText, settings);
                            presenter.addSelectedDay(new DayCell(dayOfMonthText, clickedCalendar));
                            presenter.refresh();
                        }
                    }

                    // An empty selection makes the tapped day the start of the range.
                    if (selection.isEmpty()) {
                        markDay(dayOfMonthText, clickedCalendar);
                    }
                }
                break;
        }
    }

    public final void markDay(TextView dayOfMonthText, Calendar clickedCalendar) {
        CalendarUtils.paintSelectedDay(dayOfMonthText, settings);
        presenter.setSelectedDay(new DayCell(dayOfMonthText, clickedCalendar));
    }

    public final void notifyEvent(CalendarEvent event) {
        if (!settings.disabledDates.contains(event.calendar)) {
            isInRange(event.calendar);
        }

        // The listener is cast to MainActivity.MainActivityEventListener, so any other
        // CalendarMarker implementation throws ClassCastException here.
        CalendarMarker listener = settings.listener;
        ((MainActivity.MainActivityEventListener) listener).onDayClick(event);
    }
    public final boolean isInMonth(Calendar dayCalendar) {
        return dayCalendar.get(Calendar.MONTH) == this.month &&
                isInRange(dayCalendar);
    }

    /**
     * Bounds are inclusive: a day equal to minDate or maxDate is neither before nor after it and
     * passes, and a null bound sets no limit.
     */
    public final boolean isInRange(Calendar dayCalendar) {
        return !((settings.minDate != null && dayCalendar.before(settings.minDate)) ||
                (settings.maxDate != null && dayCalendar.after(settings.maxDate)));
    }

    /**
     * Repaints the cell in its normal look against today's date, treating the DayCell's view as a
     * TextView.
     */
    public final void refreshDay(DayCell day) {
        CalendarUtils.paintDay(day.calendar, CalendarUtils.today(), (TextView) day.view, settings);
    }
}
