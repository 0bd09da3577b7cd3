/* Stand-in for the calendar library's out-of-range exception: CalendarView.setDate throws it for a
 * day outside the settings' minDate and maxDate. */
package com.applandeo.materialcalendarview.exceptions;

public class OutOfDateRangeException extends Exception {

    public OutOfDateRangeException(String message) {
        super(message);
    }
}
