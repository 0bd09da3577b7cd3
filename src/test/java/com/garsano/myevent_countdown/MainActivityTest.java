package com.garsano.myevent_countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The texts of the rows under the calendar. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        LinearLayout sheet = activity.bottomSheet;
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View row = sheet.getChildAt(i);
            if (row instanceof ViewGroup) {
                rows.add(((TextView) row.findViewById(2)).getText() + "|"
                        + ((TextView) ((ViewGroup) row).getChildAt(1)).getText());
            }
        }
        return rows;
    }

    /** The day cell of the shown page for the day, or null. */
    static View cell(MainActivity activity, Calendar day) {
        GridView grid = (GridView) ((ViewGroup) activity.calendarView).getChildAt(1);
        for (int i = 0; i < grid.getCount(); i++) {
            if (a.b.k.a0.b(day, toCalendar((java.util.Date) grid.getItemAtPosition(i))) == 0) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    static Calendar toCalendar(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @Test
    public void startShowsTheMonthsStoredEventsMarkedAndListed() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        a.b.k.a0.b(day);
        Events.store(context, day, "Party", 0, "", "0");
        Calendar nextMonth = (Calendar) day.clone();
        nextMonth.add(Calendar.MONTH, 1);
        Events.store(context, nextMonth, "Later", 0, "", "0");

        MainActivity activity = start();

        List<String> rows = rows(activity);
        assertEquals(1, rows.size());
        long days = a.b.k.a0.b(Calendar.getInstance(), day);
        String weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, java.util.Locale.getDefault());
        assertEquals(weekday + "\n15|Party\n" + activity.formatRemainingTime(days, activity, ""), rows.get(0));
        ImageView icon = cell(activity, day).findViewById(R.id.dayIcon);
        assertEquals(R.drawable.event_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) cell(activity, neighbour(day)).findViewById(R.id.dayIcon)).getDrawable());
    }

    private static Calendar neighbour(Calendar day) {
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DATE, 1);
        return other;
    }
}
