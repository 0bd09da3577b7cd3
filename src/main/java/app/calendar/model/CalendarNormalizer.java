package app.calendar.model;

import app.calendar.CalendarUtils;

import com.annimon.stream.function.Function;

import java.util.Calendar;

/**
 * Stateless singleton. It passes the Calendar through CalendarUtils.setMidnight and returns the same
 * instance it was given.
 */
public final class CalendarNormalizer implements Function<Calendar, Calendar> {

        public static final CalendarNormalizer INSTANCE = new CalendarNormalizer();

        private CalendarNormalizer() {
        }

        @Override
        public final Calendar apply(Calendar calendar) {
            CalendarUtils.setMidnight(calendar);
            return calendar;
        }
    }
