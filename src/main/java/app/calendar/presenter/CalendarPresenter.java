package app.calendar.presenter;

import android.widget.BaseAdapter;

import app.calendar.model.CalendarSettings;
import app.calendar.model.DayCell;

/**
 * Keeps the selected days in the settings and redraws the page that shows them.
 */
public class CalendarPresenter {

    public final CalendarSettings settings;
    public final BaseAdapter page;

    public CalendarPresenter(CalendarSettings settings, BaseAdapter page) {
        this.settings = settings;
        this.page = page;
    }

    /**
     * Makes the day the only selected one.
     */
    public void setSelectedDay(DayCell day) {
        settings.selectedDays.clear();
        settings.selectedDays.add(day);
    }

    /**
     * Adds the day to the selection, or takes it out when it is already selected.
     */
    public void addSelectedDay(DayCell day) {
        if (!settings.selectedDays.remove(day)) {
            settings.selectedDays.add(day);
        }
    }

    /**
     * Redraws the page: selection, today and the event images.
     */
    public void refresh() {
        page.notifyDataSetChanged();
    }
}
