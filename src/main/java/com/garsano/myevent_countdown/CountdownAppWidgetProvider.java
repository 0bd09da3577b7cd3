/*
 * Refreshes this app's home-screen widgets and supplies a duration wording and a date formatter
 * for them. onReceive forwards the platform update broadcast and a custom
 * "countdown.DATABASE_CHANGED" broadcast to onUpdate with all of this provider's widget ids.
 * onUpdate saves the context, an EventDatabase and a Handler in fields. Then, for each widget with
 * saved data, it builds a RemoteViews whose tap opens AddNoteActivity and posts a WidgetUpdater
 * holding this provider to run a second later. formatDuration reads the saved context, so it
 * expects onUpdate to have run first.
 */
package com.garsano.myevent_countdown;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.countdown.EventDatabase;
import app.countdown.WidgetUpdater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class CountdownAppWidgetProvider extends AppWidgetProvider {
    /**
     * Set only in onUpdate; before any update formatDuration would find it null.
     */
    public Context context;
    public EventDatabase database;
    /**
     * Handler() with no Looper argument binds to the looper of the thread running onUpdate; a new
     * one is made on each update.
     */
    public Handler handler;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        this.context = context;
        this.database = new EventDatabase(context);
        handler = new Handler();
        // Update all widgets
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            // Saved data is stored per widget under the id followed by "key"; widgets with nothing
            // stored are left untouched.
            String data = sharedPreferences.getString(appWidgetId+"key", null);
            if (data != null) {
                Intent addnoteintent = new Intent(this.context, AddNoteActivity.class);
                addnoteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                addnoteintent.setAction("addeventaction");
                addnoteintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Using the widget id as request code keeps each widget's PendingIntent separate,
                // so each tap carries its own EXTRA_APPWIDGET_ID.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, appWidgetId, addnoteintent, 0);
                RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widgetlayout);
                views.setOnClickPendingIntent(R.id.wl, pendingIntent);
                Intent intent = new Intent(context, CountdownAppWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The views are not pushed to the manager here; the WidgetUpdater run on the
                // handler after 1000 ms receives the provider, id, context, views and manager.
                handler.postDelayed(new WidgetUpdater(this, appWidgetId, this.context, views, appWidgetManager), 1000);
            }
        }
    }

    /**
     * Spans of 1 to 6 days either way give an empty string. From 30 days, months of 30 days are
     * used: 45 gives open, "1 months 15", closebr, and 60 gives the close form. From 7 to 29 weeks
     * are used: 17 gives "2 weeks 3" and 28 gives "4 weeks" with close. Negative days take the
     * same wording on their absolute value.
     */
    public final String formatDuration(long days, String time) {
        String mTime = "";
        if (days > 0) {
            if (days < 7) {
                return mTime;
            } else {
                int day = (int) days;
                if (days >= 30) {
                    int months = day / 30;
                    int daysRemaing = day % 30;
                    if (daysRemaing != 0) {
                        return context.getString(R.string.open)
                                + months
                                + " "
                                + context.getString(R.string.months)
                                + " "
                                + daysRemaing
                                + context.getString(R.string.closebr);
                    } else {
                        return context.getString(R.string.open) + months + " " + context.getString(R.string.months) + context.getString(R.string.close);
                    }
                } else {
                    int weeks = day / 7;
                    int daysRemaing = day % 7;
                    if (daysRemaing != 0) {
                        return context.getString(R.string.open) + weeks + " " + context.getString(R.string.weeks) + " " + daysRemaing + context.getString(R.string.closebr);
                    } else {
                        return context.getString(R.string.open) + weeks + " " + context.getString(R.string.weeks) + context.getString(R.string.close);
                    }
                }
            }
        } else if (days == 0) {
            // time must be non-null and, when non-empty, parse as an integer hour that is compared
            // with the current hour of day: "18" at 15:00 gives 3 plus hoursun, and at 20:00 gives
            // 2 plus hourssin; a difference of 0 takes the hourssin form.
            if (!time.equals("")) {
                Calendar n = Calendar.getInstance();
                int etime = Integer.parseInt(time) - n.get(Calendar.HOUR_OF_DAY);
                if (etime > 0) {
                    return mTime + etime + " " + context.getString(R.string.hoursun);
                } else {
                    return mTime + Math.abs(etime) + " " + context.getString(R.string.hourssin);
                }
            }
            return mTime;
        } else {
            days = Math.abs(days);
            if (days < 7) {
                return mTime;
            } else {
                int day = (int) days;
                if (days >= 30) {
                    int months = day / 30;
                    int daysRemaing = day % 30;
                    if (daysRemaing != 0) {
                        return context.getString(R.string.open)
                                + months
                                + " "
                                + context.getString(R.string.months)
                                + " "
                                + daysRemaing
                                + context.getString(R.string.closebr);
                    } else {
                        return context.getString(R.string.open) + months + " " + context.getString(R.string.months) + context.getString(R.string.close);
                    }
                } else {
                    int weeks = day / 7;
                    int daysRemaing = day % 7;
                    if (daysRemaing != 0) {
                        return context.getString(R.string.open) + weeks + " " + context.getString(R.string.weeks) + " " + daysRemaing + context.getString(R.string.closebr);
                    } else {
                        return context.getString(R.string.open) + weeks + " " + context.getString(R.string.weeks) + context.getString(R.string.close);
                    }
                }
            }
        }
    }

    public final String formatDate(Date eventDate) {
        // The pattern yields a two-digit day, an unpadded month and a four-digit year separated by
        // slashes; a new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy", Locale.getDefault());
        return sdf.format(eventDate);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive lets AppWidgetProvider dispatch its standard broadcasts first; the check
        // below also maps the custom database-changed action to a full update.
        super.onReceive(context, intent);
        try {
            AppWidgetManager gm = AppWidgetManager.getInstance( context );
            if(intent != null && ((intent.getAction() != null && intent.getAction().equals("countdown.DATABASE_CHANGED")) || (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)))){
                // The ids cover every placed widget of this provider, not only those named in the
                // intent.
                int[] ids = gm.getAppWidgetIds( new ComponentName( context, CountdownAppWidgetProvider.class ));
                onUpdate(context, gm, ids);
            }
        }catch(Exception e){
            // Any exception here, including one thrown from onUpdate, is printed and goes no
            // further, so the broadcast ends normally.
            e.printStackTrace();
        }
    }
}
