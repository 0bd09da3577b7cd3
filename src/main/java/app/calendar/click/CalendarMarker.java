/*
 * Empty marker type under which CalendarSettings holds the day-click listener.
 */
package app.calendar.click;

public interface CalendarMarker {
}
