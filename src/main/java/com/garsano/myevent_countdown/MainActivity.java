/*
 * A calendar screen that marks saved events on a calendar view and lists the displayed month's
 * events as rows in a bottom sheet, each row showing the weekday and day, the title and a
 * remaining-time phrase. Events come from EventDatabase through loadEventsForMonth, which rebuilds
 * the sheet and calls addEventToCalendar to add a marker for each event to the shared events list.
 * Page swipes and a returned AddNoteActivity result both post work to the main-thread handler,
 * which reloads the month shown. Per-event settings are read from default SharedPreferences under
 * the event key plus "_rid", "_radio" and "_hour", and the global "bg_color" and "text_color" are
 * applied each time the activity resumes.
 */
package com.garsano.myevent_countdown;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import app.calendar.CalendarEvent;
import app.calendar.CalendarUtils;
import app.calendar.click.CalendarMarker;
import app.calendar.click.DayNavigationListener;
import app.countdown.EventItem;
import app.countdown.ReminderScheduler;
import app.countdown.EventDatabase;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * The calendar's day click listener; CalendarClickHandler reports each clicked day to it.
     */
    public interface MainActivityEventListener extends CalendarMarker {
        void onDayClick(CalendarEvent event);
    }

    public Toolbar toolbar;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Receives the day-click and page-change listeners, and gets the full marker list from each
     * addEventToCalendar call.
     */
    public CalendarView calendarView;

    /**
     * Holds every marker passed to the calendar and is shared across loads. addEventToCalendar
     * casts each element to EventItem, so the list must hold only EventItems.
     */
    public final List<CalendarEvent> events = new ArrayList<>();

    /**
     * Created in onCreate and bound to the thread that runs onCreate, so every posted runnable
     * below runs there in the order it was posted.
     */
    public Handler handler;

    public LinearLayout bottomSheet;

    /**
     * Stays null until the first runnable posted in onCreate runs, so loadEventsForMonth must not
     * run before then.
     */
    public EventDatabase eventStore;

    /**
     * Appends one row to bottomSheet, followed by a 5-pixel separator view. The row holds a
     * 100x100 image cell on the left, the details text in the middle and the bold date text on the
     * right. Text colours come from getTextColor, and the image comes from the file path stored
     * under key + "_rid".
     */
    public final void addEventRow(String key,String lftdate, String details) {
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams matchParentLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(matchParentLp);
        TextView img_ev = new TextView(this);
        TextView txt_det = new TextView(this);
        txt_det.setText(details);
        RelativeLayout.LayoutParams img_ev_params = new RelativeLayout.LayoutParams(
                100,100
        );
        img_ev_params.setMargins(2, 10, 10, 10);
        img_ev_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        img_ev.setLayoutParams(img_ev_params);
        // The fixed ids 1 and 2 exist only so that the RIGHT_OF and LEFT_OF rules below can point
        // at these sibling views inside the same RelativeLayout.
        img_ev.setId(1);
        layout.addView(img_ev);
        TextView txt_date = new TextView(this);
        txt_date.setId(2);

        RelativeLayout.LayoutParams txt_det_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txt_det_params.setMargins(10, 0, 10, 10);
        txt_det_params.addRule(RelativeLayout.RIGHT_OF, img_ev.getId());
        // Refers to id 2, so txt_date must get its id before this rule is built, as it does above.
        txt_det_params.addRule(RelativeLayout.LEFT_OF, txt_date.getId());
        txt_det.setPadding(15, 0, 5, 5);
        txt_det.setLayoutParams(txt_det_params);
        txt_det.setTextColor(getTextColor(PreferenceManager.getDefaultSharedPreferences(this)));
        img_ev.setWidth(100);
        txt_date.setText(lftdate);
        txt_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_date.setTypeface(Typeface.DEFAULT_BOLD);
        txt_date.setTextColor(getTextColor(PreferenceManager.getDefaultSharedPreferences(this)));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing value, an empty one or "na" all mean no image, and the bitmap then stays null.
        String imagepath = sharedPreferences.getString(key + "_rid", null);
        Bitmap bitmap = null;
        if (imagepath != null && !imagepath.equals("na") && !imagepath.isEmpty()) {
            // The relative path is tried in the app's external files directory first. If no file
            // is there, the internal files directory is used without a further existence check.
            File file = new File(getExternalFilesDir(null) + File.separator + imagepath);
            if (!file.exists()) {
                file = new File(getFilesDir() + File.separator + imagepath);
            }
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this,"com.garsano.myevent_countdown", file);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When no path is stored or the read fails, the drawable wraps a null bitmap and the cell
        // shows no picture.
        img_ev.setBackground(new BitmapDrawable(getResources(), bitmap));
        txt_det.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams txt_date_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        txt_date_params.setMargins(10, 2, 2, 10);
        txt_date_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        txt_date.setLayoutParams(txt_date_params);
        layout.addView(txt_det);
        layout.addView(txt_date);
        bottomSheet.addView(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                5);
        View view = new View(this);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.parseColor("#f8f8f8"));
        bottomSheet.addView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        coordinatorLayout = findViewById(R.id.bg);
        calendarView = findViewById(R.id.calendarView);
        bottomSheet = findViewById(R.id.bottom_sheet);
        handler = new Handler();
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNote();
            }
        });
        calendarView.setOnDayClickListener(new MainActivityEventListener() {
            @Override
            public void onDayClick(CalendarEvent eventMarker) {
                // Days whose marker has a null calendar open nothing.
                if(eventMarker.calendar != null) {
                    openEventList(eventMarker);
                }
            }
        });
        calendarView.setOnForwardPageChangeListener(new DayNavigationListener(){
            @Override
            public void onNavigate() {
                // The reload is posted instead of run inline, and reads the month from
                // getCurrentPageDate when it runs. Calendar.MONTH is zero-based, so it is shifted
                // to the one-based string that getEventsByMonthYear is given, for example MONTH 0
                // becomes "1".
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String month = String.valueOf(calendarView.getCurrentPageDate().get(Calendar.MONTH)+1);
                        String year = String.valueOf(calendarView.getCurrentPageDate().get(Calendar.YEAR));
                        loadEventsForMonth(month,year);
                    }
                });
            }
        });
        calendarView.setOnPreviousPageChangeListener(new DayNavigationListener() {
            @Override
            public void onNavigate() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String month = String.valueOf(calendarView.getCurrentPageDate().get(Calendar.MONTH)+1);
                        String year = String.valueOf(calendarView.getCurrentPageDate().get(Calendar.YEAR));
                        loadEventsForMonth(month,year);
                    }
                });
            }
        });
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            try {
                //noinspection ConstantConditions
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        NestedScrollView layout = findViewById(R.id.bottom_sheet_parent);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
        // toggle the bottom sheet between hidden (5) and collapsed (4)
        behavior.setState(behavior.getState()==5?4:5);
        // The database is created and the current month is loaded in one posted step, so
        // eventStore exists before any load. Page-change reloads are posted later and run after
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventStore = new EventDatabase(MainActivity.this);
                Calendar calendar = Calendar.getInstance();
                loadEventsForMonth(String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.YEAR)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The event_item entry opens EventListActivity without an action. The preferences entry
        // opens MyPreferenceActivity. Other items go to the superclass.
        switch (item.getItemId()){
            case R.id.event_item:
                Intent intent = new Intent(this,EventListActivity.class);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                return true;
            case R.id.preferences:
                Intent intent1 = new Intent(this,MyPreferenceActivity.class);
                startActivity(intent1);
                return true;
                default:
                    return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        SharedPreferences sheredPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default -16777216 is 0xFF000000. It is written as "ff000000", which parses as
        // opaque black.
        int bcolor = sheredPreferences.getInt("bg_color", -16777216);
        // Formatting the int as eight hex digits and parsing it back returns the same ARGB value.
        // A negative int formats as its unsigned hex, as with the default shown above.
        bcolor = Color.parseColor("#" + String.format("%08x", bcolor));
        coordinatorLayout.setBackgroundColor(bcolor);
        toolbar.setBackgroundColor(bcolor);
        bottomSheet.setBackgroundColor(bcolor);
        try {
            calendarView.setHeaderColor(bcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            calendarView.setHeaderLabelColor(getTextColor(sheredPreferences));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are strings, the month one-based. The sheet is cleared and then one row is
     * added per event, and each event's marker is added too. A month with no events leaves the
     * sheet empty, while markers from earlier months stay in events.
     */
    public final void loadEventsForMonth(String currentMonthString, String currentYearString) {
        try {
            List<EventItem> eventItemList = eventStore.getEventsByMonthYear(currentMonthString,currentYearString);
            bottomSheet.removeAllViews();
            if(eventItemList.size() > 0){
                for (int i = 0; i<eventItemList.size();i++){
                    EventItem item = eventItemList.get(i);
                    addEventToCalendar(item);
                    String evkey = item.key;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // A missing or "0" value for key + "_radio" uses the Calendar overload of
                    // daysBetween, cast to int. Any other value uses the Date overload.
                    int totalDaysLft = preferences.getString(evkey+"_radio","0").equals("0")?
                            (int)CalendarUtils.daysBetween(Calendar.getInstance(), item.calendar):
                            CalendarUtils.daysBetween(Calendar.getInstance().getTime(),item.calendar.getTime());
                    String evhour = getEventHour(item.key);
                    // The date text is the short weekday name, a line break, then the day of the
                    // month, for example "Mon\n5" in an English locale. The details are the title,
                    // a line break, then the formatRemainingTime phrase.
                    addEventRow(item.key, item.calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) +"\n"+item.calendar.get(Calendar.DAY_OF_MONTH), item.title+"\n"+formatRemainingTime(totalDaysLft,this,evhour));
                }

            }
    } catch (ParseException e) {
            // A ParseException stops the loop partway, so rows and markers added before it stay
            // and the sheet is left partly filled.
            e.printStackTrace();
        }

    }

    /**
     * Moves the calendar to the event's date, then replaces any marker with the same key, so
     * reloading a month never duplicates markers. setEvents is then given the whole accumulated
     * list.
     */
    public final void addEventToCalendar(EventItem item) {
        try {
            // An event outside the calendar's allowed range throws here, so its marker is neither
            // removed nor added.
            calendarView.setDate(item.calendar);
            // A marker from an earlier load of the same event is replaced, so each setEvents call
            // gets one marker for every event added so far.
            for (Iterator<CalendarEvent> it = events.iterator(); it.hasNext(); ) {
                if (item.key.equals(((EventItem) it.next()).key)) {
                    it.remove();
                }
            }
            events.add(item);
            calendarView.setEvents(events);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 44 is the value that onActivityResult checks for to pick up the new event.
     */
    public final void openAddNote() {
        Intent intent = new Intent(this,AddNoteActivity.class);
        intent.setAction("addeventaction");
        startActivityForResult(intent, 44);
    }

    @SuppressLint("ResourceType")

    public final int getTextColor(SharedPreferences preferences){
        int tclr = preferences.getInt("text_color",-1);
        tclr = Color.parseColor("#" + String.format("%08x", tclr));
        return tclr;

    }

    /**
     * The sign of lnglft picks the wording: above zero is still to come, zero is today, below zero
     * has passed. Values from 1 to 6 return just the count with the until or since string. Seven
     * or more days are split into weeks when under 30, or into 30-day months, with dur choosing
     * the un or sin suffix.
     */
    public final String formatRemainingTime(long lnglft, Context context, String evhour) {
        StringBuilder sb = new StringBuilder();
        int dur = 0;
        if (lnglft > 0) {
            if (lnglft < 7L) {
                sb.append(lnglft).append(" ").append(context.getString(R.string.until));
                return sb.toString();
            }
            dur = R.string.un;

        } else if (lnglft == 0) {
            sb = new StringBuilder();
            sb.append(context.getString(R.string.today));
            if(!evhour.equals("")) {
                Calendar calendar = Calendar.getInstance();
                // evhour must be a whole hour that Integer.parseInt accepts, or this throws
                // NumberFormatException. For evhour "18" at 15:xx the result is 3 with hoursun. At
                // 20:xx it is 2 with hourssin, and an equal hour gives 0 with hourssin.
                int hourun = Integer.parseInt(evhour) - calendar.get(Calendar.HOUR_OF_DAY);
                sb.append(hourun>0?hourun+" "+context.getString(R.string.hoursun):Math.abs(hourun)+" "+context.getString(R.string.hourssin));                            }
            return sb.toString();
        } else {
            // From here on a past event uses the same week and month breakdown as a future one,
            // with only the suffix differing.
            lnglft = Math.abs(lnglft);
            if (lnglft < 7L) {
                sb.append(lnglft).append(" ").append(context.getString(R.string.since));
                return sb.toString();
            }
            dur = R.string.sin;
        }
        // Only counts of 7 or more reach this point, since smaller ones returned above.
        long tot = lnglft;
        if (tot >= 7 && tot < 30) {
            // For example 17 days gives week 2 and days 3. The text is "17", openbr, "2 ", the
            // weeks string, " 3", closebr and the suffix.
            int week = (int) tot / 7;
            int days = (int) tot % 7;
            // An exact multiple leaves out the day count and closes with the close string instead
            // of closebr. For example 14 gives "14", openbr, "2 ", weeks, close and the suffix.
            if (days == 0) {
                sb = new StringBuilder();
                sb.append(tot).append(context.getString(R.string.openbr))
                        .append(week).append(" ")
                        .append(context.getString(R.string.weeks))
                        .append(context.getString(R.string.close))
                        .append(context.getString(dur));
                return sb.toString();
            }
            sb = new StringBuilder();
            sb.append(tot).append(context.getString(R.string.openbr))
                    .append(week).append(" ")
                    .append(context.getString(R.string.weeks))
                    .append(" ")
                    .append(days)
                    .append(context.getString(R.string.closebr))
                    .append(context.getString(dur));
            return sb.toString();
        } else if (tot >= 30) {
            // Months are counted as 30 days. For example 45 gives months 1 and days 15, and 60
            // gives 2 months with no days.
            int months = (int) tot / 30;
            int days = (int) tot % 30;
            if (days == 0) {
                sb = new StringBuilder();
                sb.append(tot).append(context.getString(R.string.openbr))
                        .append(months).append(" ")
                        .append(context.getString(R.string.months))
                        .append(context.getString(R.string.close))
                        .append(context.getString(dur));
                return sb.toString();
            }
            sb = new StringBuilder();
            sb.append(tot).append(context.getString(R.string.openbr))
                    .append(months).append(" ")
                    .append(context.getString(R.string.months)).append(" ")
                    .append(days).append(context.getString(R.string.closebr))
                    .append(context.getString(dur));
            return sb.toString();
        }

        return null;
    }

    public final String getEventHour(String evkey){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Callers treat "" as "no hour set". A stored "na" means the same, so it is turned into ""
        // here and formatRemainingTime skips the hour parse.
        String evhour = sharedPreferences.getString(evkey+"_hour",""); // default is empty
        return evhour.equals("na") ? "" : evhour;
    }

    /**
     * Opens the event list for a clicked day with the action "viewlistaction".
     */
    public final void openEventList(CalendarEvent event) {
        Intent intent = new Intent(this, EventListActivity.class);
        intent.setAction("viewlistaction");
        // Only EventItem markers carry the "event" extra. Any other CalendarEvent opens the list
        // with no extra.
        if (event instanceof EventItem) {
            intent.putExtra("event", (EventItem) event);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the add-event request started by openAddNote, and only when AddNoteActivity
        // finished with RESULT_OK.
        if(requestCode == 44 && resultCode == RESULT_OK){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The new event comes back as the parcelable extra "result". Adding it also
                    // moves the calendar to its date.
                    EventItem eventItem = data.getParcelableExtra("result");
                    addEventToCalendar(eventItem);
                    // schedule an alarm for the event
                    if(eventItem.repeatMode == 1){
                        String titleev = eventItem.title;
                        String evhr = getEventHour(eventItem.key);
                        String evwhen = formatRemainingTime(CalendarUtils.daysBetween(Calendar.getInstance(), eventItem.calendar), MainActivity.this,evhr);
                        ReminderScheduler.scheduleReminder(MainActivity.this,AlarmReceiver.class, eventItem.calendar.getTime(),titleev,evwhen);
                    }
                    // Add to the main activity
                    long lefttotal = CalendarUtils.daysBetween(Calendar.getInstance(),eventItem.calendar);
                    String evhr = getEventHour(eventItem.key);
                    addEventRow(eventItem.key,eventItem.calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT,Locale.getDefault())+"\n"+eventItem.calendar.get(Calendar.DAY_OF_MONTH),eventItem.title+"\n"+formatRemainingTime(lefttotal,MainActivity.this,evhr));
                    // Reloading the event's month clears the sheet and rebuilds every row of that
                    // month from the database, including the row just added above.
                    loadEventsForMonth(String.valueOf(eventItem.calendar.get(Calendar.MONTH)+1),String.valueOf(eventItem.calendar.get(Calendar.YEAR)));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onResume() {super.onResume();}
}
