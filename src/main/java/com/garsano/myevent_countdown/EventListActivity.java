/*
 * Shows the stored countdown events in a list and moves them in and out of a CSV file. onCreate
 * applies the saved background colour and wires two buttons. Export writes every loaded event,
 * plus some per-event preference values, to myevents.csv in the app's external files directory,
 * then shares that file through FileProvider. Import opens a file chooser, inserts rows whose id
 * is not yet in the database, saves each row's extra fields as preferences and reloads the list.
 * The events field is filled by loadEvents on each resume, and export reads it, so export only
 * sees what was last loaded.
 */
package com.garsano.myevent_countdown;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.countdown.CsvReader;
import app.countdown.CsvWriter;
import app.countdown.EventAdapter;
import app.countdown.EventDatabase;
import app.countdown.EventItem;

import com.obsez.android.lib.filechooser.ChooserCancelListener;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.obsez.android.lib.filechooser.ChooserOkListener;
import com.obsez.android.lib.filechooser.internals.ExtFileFilter;
import com.obsez.android.lib.filechooser.tool.DirAdapter;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventListActivity extends AppCompatActivity {
    public String csvPath = "";
    public Handler handler;
    public EventDatabase eventDatabase;
    public List<String[]> csvRows;
    public SharedPreferences prefs;
    /**
     * Replaced by every loadEvents call and read by the export button and exportCsv; stays null
     * until a load succeeds.
     */
    public List<EventItem> events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_event_list);
        RelativeLayout background = this.findViewById(R.id.bg);
        this.eventDatabase = new EventDatabase(this);
        // A no-argument Handler binds to the looper of the creating thread, here the main thread,
        // so work posted by the import callback runs later on the UI thread.
        this.handler = new Handler();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Handler postHandler = new Handler();
        // Defaults to opaque black when no colour has been saved.
        int bgColor = prefs.getInt("bg_color", Color.BLACK);
        // The int is ARGB, always written as eight hex digits. Color.BLACK gives "#ff000000".
        String hexColor = "#"+String.format("%08x", bgColor);
        background.setBackgroundColor(Color.parseColor(hexColor));
        final ImageButton downloadButton = this.findViewById(R.id.downfile);
        final Activity activity = this;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // exportCsv runs synchronously, so the file is written before the posted share
                // runs after this click handler returns.
                if (events != null && events.size() > 0) {
                    exportCsv();
                    postHandler.post(new Runnable() {
                        public void run() {
                            EventListActivity.shareEvents(EventListActivity.this);
                        }
                    });
                } else {
                    Toast.makeText(activity, activity.getString(R.string.noeventex), Toast.LENGTH_SHORT).show();
                }

            }
        });
        ImageButton uploadButton = this.findViewById(R.id.upfile);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventListActivity.openImportDialog(EventListActivity.this);
            }
        });
    }

    /**
     * Reloading on every resume also performs the first load after onCreate and picks up database
     * changes made while the activity was paused.
     */
    public void onResume() {
        super.onResume();
        this.loadEvents();
    }

    /**
     * createNewFile does nothing when the file exists, but FileWriter without append truncates it,
     * so each export replaces the previous file. Any exception is printed and swallowed, so the
     * share step still runs afterwards.
     */
    public final void exportCsv() {
        File csvFile = new File(this.getExternalFilesDir(null), "myevents.csv");

        try {
            csvFile.createNewFile();
            CsvWriter csvWriter = new CsvWriter(new FileWriter(csvFile));
            String[] header = "Id,Note,Date,Hour,Image,Remind,COption".split(",");
            csvWriter.writeLine(header);

            for (EventItem event : this.events) {
                String id = event.key;
                Date time = event.calendar.getTime();

                // Uses the same pattern and locale as buildEvent. Day 5 of month 3 formats as
                // "05/3/" followed by the four-digit year.
                SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.US);
                String date = format.format(time);
                // Column order matches the header. Image comes from the "_rid" preference, Remind
                // from repeatMode and COption from "_radio", all keyed by the event's key. Missing
                // values default to an empty hour, null and "0".
                String[] row = new String[]{
                        id,
                        event.title,
                        date,
                        this.prefs.getString(id + "_hour", ""),
                        this.prefs.getString(id + "_rid", (String) null),
                        String.valueOf(event.repeatMode),
                        this.prefs.getString(id + "_radio", "0")
                };
                csvWriter.writeLine(row);
            }

            csvWriter.writer.flush();
            csvWriter.writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Configures the library dialog by setting its fields directly, then builds and shows the
     * AlertDialog here instead of through the library's builder calls.
     */
    public final void showFileChooser() {
        ChooserDialog file_chooser = new ChooserDialog();
        file_chooser.context = this;
        final String[] extensions = {"csv"};

        // File Properties
        file_chooser.dirOnly = false;
        // Only files ending in csv are listed, alongside directories to navigate.
        file_chooser.fileFilter = new ExtFileFilter(file_chooser.dirOnly, false, extensions);

        // Initial Directory
        String filePath = Environment.getExternalStorageDirectory().toString();

        if (filePath != null)
        {
            file_chooser.currentDir = new File(filePath);
        }
        else
        {
            file_chooser.currentDir = Environment.getExternalStorageDirectory();
        }

        // Error Check for Starting Directory
        if (file_chooser.currentDir.isDirectory() == false)
        {
            file_chooser.currentDir = file_chooser.currentDir.getParentFile();
        }
        if (file_chooser.currentDir == null)
        {
            file_chooser.currentDir = Environment.getExternalStorageDirectory();
        }

        // Dialog Resources
        file_chooser.titleRes = R.string.title_choose;
        file_chooser.okRes = R.string.title_choose;
        file_chooser.negativeRes = R.string.dialog_cancel;

        // Result
        file_chooser.result = new ChooserDialog.Result() {
            @Override
            public void onChoosePath(String path, File file) {
                // The path and reader are set up immediately, while parsing and inserting are
                // deferred to the main-thread handler.
                csvPath = path;
                csvRows = new ArrayList<>();
                CsvReader csvReader = new CsvReader(csvPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            csvRows = csvReader.readRows();
                            // Each row must have at least seven columns, or indexing throws and
                            // the catch below ends the import.
                            for(int i = 0; i < csvRows.size(); i++) {
                                String id = stripQuotes(csvRows.get(i)[0]);
                                // Rows whose id already exists are skipped, so importing the same
                                // file twice does not duplicate events.
                                if(!eventDatabase.exists(id)) {
                                    String note = stripQuotes(csvRows.get(i)[1]);
                                    String date = stripQuotes(csvRows.get(i)[2]);
                                    String hour = stripQuotes(csvRows.get(i)[3]);
                                    String rid = stripQuotes(csvRows.get(i)[4]);
                                    String remind = stripQuotes(csvRows.get(i)[5]);
                                    String radio = stripQuotes(csvRows.get(i)[6]);
                                    EventItem event = buildEvent(id, note, date, remind);
                                    // The long row id from the insert is narrowed to int and
                                    // becomes the key prefix for this row's preferences.
                                    int last_item_id = (int) eventDatabase.insertEvent(event);
                                    saveEventPrefs(EventListActivity.this, last_item_id, rid, radio, hour);
                                }
                            }
                            // Runs only after every row succeeds. An exception stops the loop,
                            // keeps the rows already inserted and shows the error toast instead.
                            loadEvents();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(EventListActivity.this, getString(R.string.errorimprt), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };

        // Build
        if (file_chooser.titleRes == 0 || file_chooser.okRes == 0 || file_chooser.negativeRes == 0) {
            throw new RuntimeException("withResources() should be called at first.");
        }
        DirAdapter listAdapter = file_chooser.createAdapter();
        AlertDialog.Builder builder = new AlertDialog.Builder(file_chooser.context);
        builder.setTitle(file_chooser.titleRes);
        builder.setAdapter(listAdapter, file_chooser);
        int icon = file_chooser.iconRes;
        if (icon != -1) {
            builder.setIcon(icon);
        }
        int layoutRes = file_chooser.layoutRes;
        // Builder.setView with a layout id exists only from API 21.
        if (-1 != layoutRes && Build.VERSION.SDK_INT >= 21) {
            builder.setView(layoutRes);
        }
        // dirOnly is set to false above, so no positive button is added here.
        if (file_chooser.dirOnly) {
            builder.setPositiveButton(file_chooser.okRes, new ChooserOkListener(file_chooser));
        }
        if (file_chooser.onNegativeListener == null) {
            file_chooser.onNegativeListener = new ChooserCancelListener(file_chooser);
        }
        builder.setNegativeButton(file_chooser.negativeRes, file_chooser.onNegativeListener);
        DialogInterface.OnCancelListener cancelListener = file_chooser.onCancelListener;
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        file_chooser.alertDialog = builder.create();
        file_chooser.list = file_chooser.alertDialog.getListView();
        file_chooser.list.setOnItemClickListener(file_chooser);

        // Show
        AlertDialog dialog = file_chooser.alertDialog;
        if (dialog == null || file_chooser.list == null) {
            throw new RuntimeException("call build() before show().");
        }
        // From API 23 storage access is a runtime permission. requestPermissions returns before
        // the user answers, so on the first attempt the check below usually fails and the method
        // returns without showing. A later tap shows the dialog once access is granted, where 0
        // means PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 23) {
            // Ask for storage access; the dialog only shows once it is granted
            ActivityCompat.requestPermissions((Activity) file_chooser.context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
            if (ContextCompat.checkSelfPermission(file_chooser.context, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                return;
            }
            dialog = file_chooser.alertDialog;
        }
        dialog.show();

    }


    /**
     * When launched with action "viewlistaction" and an EventItem extra, only events on that
     * item's date are loaded. The date is formatted as two-digit day, full English month name and
     * year, for example "05 March " followed by the year. Any other launch calls
     * getEventsByMonthYear with two empty strings. If the action matches but the extra is not an
     * EventItem, events keeps its previous value.
     */
    public final void loadEvents() {
        ListView lv = this.findViewById(R.id.eventlist);

        try {
            Intent intent = this.getIntent();
            if (intent != null && intent.getAction() != null && intent.getAction().equals("viewlistaction")) {
                Parcelable extra = intent.getParcelableExtra("event");
                if (extra instanceof EventItem) {
                    EventItem eventItem = (EventItem) extra;
                    SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
                    String date = simpleDate.format(eventItem.calendar.getTime());
                    this.events = this.eventDatabase.getEventsByStateDate(date);
                }
            } else {
                this.events = this.eventDatabase.getEventsByMonthYear("", "");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null or empty result clears the adapter so stale rows disappear, then shows the
        // no-events toast.
        if (this.events != null && this.events.size() > 0) {
            lv.setAdapter(new EventAdapter(this, R.layout.list_layout, R.id.txt_note, this.events));
        } else {
            lv.setAdapter(null);
            Toast.makeText(this, this.getString(R.string.noevent), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Turns one imported CSV row into an EventItem using the pattern exportCsv writes. Parsing is
     * lenient by default, so "31/2/" plus a year rolls over into March.
     */
    public final EventItem buildEvent(String id, String note, String date, String remind) {
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        Date time = Calendar.getInstance().getTime();
        try {
            // An unparseable date falls back to the current time.
            time = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);

        EventItem eventItem = new EventItem(cal, R.drawable.event_icon, note);
        eventItem.key = id;
        // A non-numeric remind value throws NumberFormatException, which propagates to the
        // import's catch.
        eventItem.repeatMode = Integer.parseInt(remind);
        // Calendar.MONTH counts from 0, so March is 2 and is stored as "3".
        eventItem.startMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
        eventItem.startYear = String.valueOf(cal.get(Calendar.YEAR));

        return eventItem;
    }

    /**
     * Both static helpers only forward to the instance method on the given activity.
     */
    public static void shareEvents(EventListActivity activity) {
        activity.shareCsvFile();
    }

    public static void openImportDialog(EventListActivity activity) {
        activity.showFileChooser();
    }

    /**
     * Writes under the same "_rid", "_radio" and "_hour" suffixes that exportCsv reads. Nothing is
     * written when prefs is null or the id is 0, and apply saves asynchronously.
     */
    public static void saveEventPrefs(EventListActivity activity, int id, String rid, String radio, String hour) {
        if(activity.prefs != null && id != 0) {
            activity.prefs.edit()
                    .putString(id + "_rid", rid)
                    .putString(id + "_radio", radio)
                    .putString(id + "_hour", hour)
                    .apply();
        }
    }

    public final String stripQuotes(String val) {
        // Removes every double quote, including any inside the field, and throws
        // NullPointerException on a null value.
        return val.replace("\"", "");
    }

    public final void shareCsvFile() {
        File csvFile = new File(this.getExternalFilesDir(null), "myevents.csv");
        if (csvFile.exists()) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri csvUri = FileProvider.getUriForFile(this, "com.garsano.myevent_countdown", csvFile);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.STREAM", csvUri);
            // These flags let the receiving app open the content URI without storage permission.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            try {
                this.startActivity(Intent.createChooser(shareIntent, "Share events csv file"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown when sharing is attempted before any export has written the file.
            Toast.makeText(this, this.getString(R.string.fnotfound), Toast.LENGTH_SHORT).show();
        }

    }
}
