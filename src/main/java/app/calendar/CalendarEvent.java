package app.calendar;

import java.util.Calendar;

/**
 * A day of the calendar that carries an event, with the image the calendar marks it with.
 */
public class CalendarEvent {

    public final Calendar calendar;
    public int imageResource;

    public CalendarEvent(Calendar calendar) {
        this.calendar = calendar;
    }

    public CalendarEvent(Calendar calendar, int imageResource) {
        this(calendar);
        this.imageResource = imageResource;
    }
}
