package app.calendar.model;

import a.b.k.a0;

import b.b.a.e.b_2;

import java.util.Calendar;

/**
 * Stateless singleton. It passes the Calendar through a0.b and returns the same instance it was
 * given.
 */
public final class CalendarNormalizer implements b_2 {

        public static final CalendarNormalizer INSTANCE = new CalendarNormalizer();

        private CalendarNormalizer() {
        }

        @Override
        public final Object a(Object obj) {
            Calendar calendar = (Calendar) obj;
            a0.b(calendar);
            return calendar;
        }
    }
