/*
 * Refreshes one countdown home-screen widget: run looks up the event stored for the widget,
 * computes the signed day difference from now, fills the widget's RemoteViews with title, count,
 * date, label, colors and an optional background image, and pushes them with
 * AppWidgetManager.updateAppWidget. Per-widget options come from one default SharedPreferences
 * string split on "_": index 0 background color, 1 count color, 2 text color, 3 image file name, 4
 * day-count mode, 5 time. Missing parts fall back to defaults, and a missing event ends run with
 * no update.
 */
package app.countdown;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import app.calendar.CalendarUtils;

import com.garsano.myevent_countdown.CountdownAppWidgetProvider;
import com.garsano.myevent_countdown.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class WidgetUpdater implements Runnable {

    public final CountdownAppWidgetProvider widgetProvider;
    public final int widgetId;
    public final Context context;
    public final RemoteViews views;
    public final AppWidgetManager appWidgetManager;

    public WidgetUpdater(CountdownAppWidgetProvider widgetProvider, int widgetId, Context context, RemoteViews views, AppWidgetManager appWidgetManager) {
        this.widgetProvider = widgetProvider;
        this.widgetId = widgetId;
        this.context = context;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        // The event is looked up with the same "<id>_wid" key the preferences use; with no event,
        // nothing is pushed to the widget.
        EventItem ev = widgetProvider.database.getEventByEndDate(widgetId + "_wid");
        if (ev == null) {
            return;
        }

        int deltaDays = 0;
        // widget preferences are stored as "_"-separated values under "<id>_wid"
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String colorPrefValue = preferences.getString(widgetId + "_wid", null);
        String[] preConfigColor = colorPrefValue != null ? colorPrefValue.split("_") : null;
        // The day-count mode defaults to "0" when the string, its fifth part or that part's text
        // is missing.
        String pref = preConfigColor != null && preConfigColor.length > 4 ? preConfigColor[4] : null;
        if (pref == null || pref.isEmpty()) {
            pref = "0";
        }

        // Mode "0" uses the Calendar overload, narrowed to int; any other value uses the Date
        // overload.
        if (pref.equals("0")) {
            deltaDays = (int) CalendarUtils.daysBetween(Calendar.getInstance(), ev.calendar);
        } else {
            deltaDays = CalendarUtils.daysBetween(Calendar.getInstance().getTime(), ev.calendar.getTime());
        }

        views.setTextViewText(R.id.txt_note, ev.title);
        // Color parts are parsed as ints and 0 means default; a non-numeric or empty part makes
        // parseInt throw NumberFormatException, so run ends before updateAppWidget.
        int textColor = preConfigColor != null && preConfigColor.length > 2 ? Integer.parseInt(preConfigColor[2]) : 0;
        // new color
        views.setInt(R.id.txt_note, "setTextColor", textColor == 0 ? Color.WHITE : textColor);
        // The count is unsigned: -3 and 3 both show "3", and the label set below tells them apart.
        views.setTextViewText(R.id.txt_daysleft, String.valueOf(Math.abs(deltaDays)));
        // new color
        int countColor = preConfigColor != null && preConfigColor.length > 1 ? Integer.parseInt(preConfigColor[1]) : 0;
        views.setInt(R.id.txt_daysleft, "setTextColor", countColor == 0 ? Color.YELLOW : countColor);

        String timePrefValue = PreferenceManager.getDefaultSharedPreferences(widgetProvider.context).getString(widgetId + "_wid", null);
        String[] timeParts = timePrefValue != null ? timePrefValue.split("_") : null;
        String timeToNotify = timeParts != null && timeParts.length > 5 ? timeParts[5] : null;
        if (timeToNotify == null || timeToNotify.isEmpty()) {
            timeToNotify = "";
        }
        String savedTime = timeToNotify;
        // A saved time part t appears after the date as t + ":00"; with no time the date is
        // followed by a single trailing space.
        timeToNotify = widgetProvider.formatDate(ev.calendar.getTime()) + " " + (timeToNotify.isEmpty() ? "" : timeToNotify + ":00");
        views.setTextViewText(R.id.txt_date, timeToNotify);
        // formatDuration gets the raw saved time, not the composed date text.
        views.setTextViewText(R.id.txt_week, widgetProvider.formatDuration(deltaDays, savedTime));

        // new color
        views.setInt(R.id.txt_week, "setTextColor", textColor == 0 ? Color.WHITE : textColor);
        views.setInt(R.id.txt_date, "setTextColor", textColor == 0 ? Color.WHITE : textColor);

        views.setInt(R.id.txt_label, "setTextColor", textColor == 0 ? Color.WHITE : textColor);

        int backColor = preConfigColor != null && preConfigColor.length > 0 ? Integer.parseInt(preConfigColor[0]) : 0;
        // A 0 background keeps the layout's own background.
        if (backColor != 0) {
            views.setInt(R.id.wl, "setBackgroundColor", backColor);
        }

        // Positive shows "until", zero replaces the count with the today text at 40sp and clears
        // the label, negative shows "since".
        if (deltaDays > 0) {
            views.setTextViewText(R.id.txt_label, context.getString(R.string.until));
        } else if (deltaDays == 0) {
            views.setTextViewText(R.id.txt_label, "");
            views.setTextViewText(R.id.txt_daysleft, context.getString(R.string.today));
            views.setTextViewTextSize(R.id.txt_daysleft, TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            views.setTextViewText(R.id.txt_label, context.getString(R.string.since));
        }

        // Set the background image
        String imgPrefValue = PreferenceManager.getDefaultSharedPreferences(widgetProvider.context).getString(widgetId + "_wid", null);
        String[] imgParts = imgPrefValue != null ? imgPrefValue.split("_") : null;
        String imgName = imgParts != null && imgParts.length > 3 ? imgParts[3] : null;
        // A missing part, an empty one and "na" all mean no image.
        if (imgName == null || imgName.equals("na") || imgName.isEmpty()) {
            imgName = "na";
        }

        // If an image name is returned load it as the background
        Bitmap backBM = null;
        if (!imgName.equals("na") && !imgName.isEmpty()) {
            // The app's external files directory is tried first, then internal storage if the file
            // is absent there.
            File dest = new File(widgetProvider.context.getExternalFilesDir(null) + File.separator + "" + imgName);
            if (!dest.exists()) {
                dest = new File(widgetProvider.context.getFilesDir() + File.separator + "" + imgName);
            }

            Uri myuri = FileProvider.getUriForFile(widgetProvider.context, "com.garsano.myevent_countdown", dest);
            if (myuri != null) {
                //check if the file is accessible
                try {
                    // A read failure is only logged; backBM stays null and the image view is left
                    // unchanged.
                    backBM = MediaStore.Images.Media.getBitmap(widgetProvider.context.getContentResolver(), myuri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (backBM != null) {
            views.setImageViewBitmap(R.id.backimage, backBM);
        }
        // Pushed whether or not an image loaded, so the text and colors set above still reach the
        // widget.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

}
