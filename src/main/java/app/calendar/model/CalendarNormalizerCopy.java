package app.calendar.model;

import a.b.k.a0;

import b.b.a.e.b_2;

import java.util.Calendar;

/**
 * Behaves like CalendarNormalizer; setHighlightedDates uses this one, and it returns its argument.
 */
public final class CalendarNormalizerCopy implements b_2 {

    public static final CalendarNormalizerCopy INSTANCE = new CalendarNormalizerCopy();

    private CalendarNormalizerCopy() {
    }

    @Override
    public final Object a(Object obj) {
        Calendar calendar = (Calendar) obj;
        a0.b(calendar);
        return calendar;
    }
}
