package app.calendar.model;

import a.b.k.a0;

import com.annimon.stream.function.Function;

import java.util.Calendar;

/**
 * Stateless singleton. It passes the Calendar through a0.b and returns the same instance it was
 * given.
 */
public final class CalendarNormalizer implements Function<Calendar, Calendar> {

        public static final CalendarNormalizer INSTANCE = new CalendarNormalizer();

        private CalendarNormalizer() {
        }

        @Override
        public final Calendar apply(Calendar calendar) {
            a0.b(calendar);
            return calendar;
        }
    }
