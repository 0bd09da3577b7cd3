/*
 * Edits one event in a form and saves it, optionally binding it to a home-screen widget. onCreate
 * wires the views and reads the intent: an "editnote" intent with an "event" fills the form
 * through fill, and a non-zero widget id shows the widget options and loads the choice list, whose
 * clicks go through choose into the same form. save writes the event to EventDatabase, keeps hour,
 * count option and image name in preferences keyed by the event key, records the widget's event
 * and colours, broadcasts the change and finishes.
 */
package com.garsano.myevent_countdown;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.countdown.CalendarReader;
import app.countdown.EventDatabase;
import app.countdown.EventItem;
import app.countdown.SimpleEventAdapter;
import app.countdown.WidgetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds or edits an event: title, date, optional hour, reminder, count option and image. With a
 * widget id it also sets up that widget: its colours and the event it shows, picked from the
 * stored events and the device calendar.
 */
public class AddNoteActivity extends AppCompatActivity {

    public EditText titleText;
    public DatePicker datePicker;
    public Spinner hourSpinner;
    public CheckBox remindBox;
    public RadioGroup countGroup;
    public ImageView imagePreview;
    public SharedPreferences prefs;
    public EventDatabase database;
    /**
     * Handed to the choice list's adapter, so loadChoices refills this object in place rather than
     * replacing it.
     */
    public final List<WidgetConfig> choices = new ArrayList<>();
    // "na" is the stored name for "no image".
    public String imageName = "na";
    // Key of the stored event that saving updates; null adds a new event.
    public String editKey;
    // 0 when the screen was not opened for a widget.
    public int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = new EventDatabase(this);
        titleText = findViewById(R.id.edit_title);
        datePicker = findViewById(R.id.date_picker);
        hourSpinner = findViewById(R.id.spin_hour);
        remindBox = findViewById(R.id.check_remind);
        countGroup = findViewById(R.id.radio_count);
        imagePreview = findViewById(R.id.img_preview);
        // Position 0 is a blank "no hour" entry, so hour h sits at position h + 1; position 19
        // saves "18".
        List<String> hours = new ArrayList<>();
        hours.add("");
        for (int h = 0; h < 24; h++) {
            hours.add(String.valueOf(h));
        }
        hourSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hours));
        findViewById(R.id.bt_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Code 77 is matched in onActivityResult to take the picked image.
                startActivityForResult(intent, 77);
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Intent intent = getIntent();
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // An edit needs both the action and the event; otherwise the form starts empty for a new
        // event.
        if ("editnote".equals(intent.getAction()) && intent.getParcelableExtra("event") != null) {
            fill((EventItem) intent.getParcelableExtra("event"));
        }
        // The adapter is set before loadChoices runs, since loadChoices notifies it.
        if (widgetId != 0) {
            findViewById(R.id.widget_options).setVisibility(View.VISIBLE);
            ListView list = findViewById(R.id.event_choices);
            list.setAdapter(new SimpleEventAdapter(this, R.layout.event_row, R.id.txt_note, choices));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choose(choices.get(position));
                }
            });
            loadChoices();
        }
    }

    /**
     * Copies a stored event into the form and sets editKey so save updates it. A blank or "na"
     * hour selects the blank entry, and any other h selects position h + 1, e.g. "9" gives 10; a
     * "_radio" of "1" checks hours, anything else days.
     */
    public final void fill(EventItem event) {
        editKey = event.key;
        titleText.setText(event.title);
        setDate(event.calendar);
        String hour = prefs.getString(event.key + "_hour", "");
        hourSpinner.setSelection(hour.isEmpty() || hour.equals("na") ? 0 : Integer.parseInt(hour) + 1);
        remindBox.setChecked(event.repeatMode == 1);
        countGroup.check(prefs.getString(event.key + "_radio", "0").equals("1") ? R.id.radio_hours : R.id.radio_days);
        imageName = prefs.getString(event.key + "_rid", "na");
    }

    /**
     * Stored events, then the device calendar's once its permission is granted.
     */
    public final void loadChoices() {
        // Clearing lets the permission callback call this again without listing stored events
        // twice.
        choices.clear();
        try {
            // A ParseException skips only the stored events; calendar events still load.
            choices.addAll(database.getEventSummaries());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            choices.addAll(CalendarReader.loadCalendarEvents(this));
        } else {
            // Request code 1 leads to onRequestPermissionsResult, which reloads the list once
            // granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, 1);
        }
        ListView list = findViewById(R.id.event_choices);
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadChoices();
        }
    }

    /**
     * A stored event (targetDate holds its key) fills the form as for an edit and is updated on
     * save, keeping its settings; a device calendar event is added.
     */
    public final void choose(WidgetConfig config) {
        try {
            // A stored event matches by its key in targetDate; fill takes its settings from the
            // database and preferences, and the return skips the device-calendar path.
            for (EventItem event : database.getEventsByMonthYear("", "")) {
                if (event.key.equals(config.targetDate)) {
                    fill(event);
                    return;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For a device calendar event, targetDate becomes editKey and textColor holds the date as
        // dd/M/yyyy text, e.g. "05/3/2026" for 5 March 2026; unparsable text leaves the picker
        // unchanged.
        editKey = config.targetDate;
        titleText.setText(config.eventName);
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(new SimpleDateFormat("dd/M/yyyy", Locale.US).parse(config.textColor));
            setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public final void setDate(Calendar date) {
        // Calendar.MONTH and DatePicker both count months from 0, so no shift is needed.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, keeps the current image.
        if (requestCode == 77 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // No "_" in the name: it is one of the "_"-separated parts of a widget's settings.
            String name = "img" + System.currentTimeMillis() + ".jpg";
            // Only the bare name is stored, so readers of imageName must look in this directory.
            File file = new File(getExternalFilesDir(null), name);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // Set only after the whole copy succeeded; an IOException keeps the previous
                // image.
                imageName = name;
                imagePreview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void save() {
        String title = titleText.getText().toString();
        // Whitespace-only titles count as empty: a toast appears, the screen stays open and
        // nothing is written.
        if (title.trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.notitle), Toast.LENGTH_SHORT).show();
            return;
        }
        // Built from the picker's fields only, so the date is midnight in the default time zone.
        Calendar date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        EventItem item = new EventItem(date, R.drawable.event_icon, title);
        // This is 1-based text, e.g. March gives "3", while Calendar.MONTH is 0-based.
        item.startMonth = String.valueOf(date.get(Calendar.MONTH) + 1);
        item.startYear = String.valueOf(date.get(Calendar.YEAR));
        // Tags the row with the widget id, e.g. "5_wid"; outside a widget it is "0_wid".
        item.note = widgetId + "_wid";
        item.repeatMode = remindBox.isChecked() ? 1 : 0;
        if (editKey != null) {
            database.updateEvent(item, editKey);
            item.key = editKey;
        } else {
            // A new event's key is the id insertEvent returns, as text.
            item.key = String.valueOf(database.insertEvent(item));
        }
        // The entry itself is stored: "" for no hour, otherwise the hour as text.
        String hour = (String) hourSpinner.getSelectedItem();
        String radio = countGroup.getCheckedRadioButtonId() == R.id.radio_hours ? "1" : "0";
        SharedPreferences.Editor editor = prefs.edit()
                .putString(item.key + "_hour", hour)
                .putString(item.key + "_radio", radio)
                .putString(item.key + "_rid", imageName);
        Intent result = new Intent();
        if (widgetId != 0) {
            // "<widgetId>key" names the shown event; "<widgetId>_wid" joins background, count and
            // text colours, image name, count option and hour with "_", e.g. "0_0_0_na_0_20" for
            // default colours, no image, days and hour 20.
            editor.putString(widgetId + "key", item.key)
                    .putString(widgetId + "_wid", color(R.id.spin_bg) + "_" + color(R.id.spin_count) + "_"
                            + color(R.id.spin_text) + "_" + imageName + "_" + radio + "_" + hour);
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        // One apply writes event and widget entries together before the broadcast asks the
        // provider to redraw.
        editor.apply();
        sendBroadcast(new Intent(this, CountdownAppWidgetProvider.class).setAction("countdown.DATABASE_CHANGED"));
        // Only an "addeventaction" caller gets the saved item back as "result".
        if ("addeventaction".equals(getIntent().getAction())) {
            result.putExtra("result", item);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The colour chosen in a spinner of R.array.color_names; 0 for the widget's default.
     */
    public final int color(int spinnerId) {
        // color_values is indexed by the spinner's position, so it must follow the order of the
        // spinner's entries.
        String value = getResources().getStringArray(R.array.color_values)[((Spinner) findViewById(spinnerId)).getSelectedItemPosition()];
        // Color.parseColor turns "#RRGGBB" into an opaque colour, e.g. "#F44336" into 0xFFF44336.
        return value.equals("0") ? 0 : Color.parseColor(value);
    }
}
