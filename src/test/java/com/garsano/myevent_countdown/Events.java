package com.garsano.myevent_countdown;

import android.content.Context;
import android.preference.PreferenceManager;

import app.calendar.CalendarUtils;
import app.countdown.EventDatabase;
import app.countdown.EventItem;

import java.util.Calendar;

/** Stores events the way AddNoteActivity does, for the tests. */
final class Events {

    private Events() {
    }

    /**
     * FileProvider keeps the folders of the first test that used it; each test has its own.
     */
    static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A small picture in the app's external files folder, as AddNoteActivity copies them. */
    static void storeImage(Context context, String name) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(context.getExternalFilesDir(null), name))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A day at midnight, days from today. */
    static Calendar day(int days) {
        Calendar day = CalendarUtils.today();
        day.add(Calendar.DATE, days);
        return day;
    }

    static EventItem store(Context context, Calendar day, String title, int remind, String hour, String radio) {
        EventItem item = new EventItem(day, R.drawable.event_icon, title);
        item.startMonth = String.valueOf(day.get(Calendar.MONTH) + 1);
        item.startYear = String.valueOf(day.get(Calendar.YEAR));
        item.note = "0_wid";
        item.repeatMode = remind;
        item.key = String.valueOf(new EventDatabase(context).insertEvent(item));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(item.key + "_hour", hour).putString(item.key + "_radio", radio)
                .putString(item.key + "_rid", "na").commit();
        return item;
    }
}
