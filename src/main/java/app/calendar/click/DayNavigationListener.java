/*
 * Callback with no arguments; CalendarSettings keeps one for previous and one for next.
 */
package app.calendar.click;

public interface DayNavigationListener {

    void onNavigate();

}
