/* Stand-in for the calendar library's out-of-range exception: CalendarView.setDate throws it for a
 * day outside the settings' minDate and maxDate. */
package b.c.a.m;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
