/*
 * Queries the device calendar provider for events that start no earlier than one day before now,
 * oldest start first. Each row becomes a WidgetConfig whose eventName holds the title and whose
 * textColor holds the start date as text. SimpleEventAdapter later shows these as title and date.
 */
package app.countdown;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarReader
{
    public static ArrayList<WidgetConfig> loadCalendarEvents(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri eventUri = Uri.parse("content://com.android.calendar/events");

        // This is the query projection. The loop reads columns by index, so index 1 must stay
        // title and index 3 must stay dtstart.
        String[] intArray = new String[6];
        intArray[0] = "calendar_id";
        intArray[1] = "title";
        intArray[2] = "description";
        intArray[3] = "dtstart";
        intArray[4] = "dtend";
        intArray[5] = "eventLocation";

        // 86400000 ms is one day, so an event that started up to 24 hours ago is still returned.
        Cursor cursor = contentResolver.query(eventUri,intArray,"dtstart>="+(Calendar.getInstance().getTimeInMillis()-86400000), null, "dtstart ASC");
        cursor.moveToFirst();

        String[] calNames = new String[cursor.getCount()];
        ArrayList<WidgetConfig> calendars = new ArrayList<WidgetConfig>();

        // The loop runs once per cursor row and advances the cursor at the end of each pass.
        // calNames only supplies the row count.
        for (int i = 0; i < calNames.length; i++)
        {
            WidgetConfig cal = new WidgetConfig();
            // dtstart is epoch milliseconds. It is read as a string and parsed to a long.
            long timestamp = Long.parseLong(cursor.getString(3));
            final SimpleDateFormat formatago = new SimpleDateFormat(
                    "dd/M/yyyy", Locale.UK);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            final String datefstr = formatago.format(c.getTime());
            // The formatted date goes into textColor, which SimpleEventAdapter displays as the
            // row's date text.
            cal.textColor = datefstr;
            cal.eventName = cursor.getString(1);
            calendars.add(cal);
            cursor.moveToNext();
        }
        cursor.close();
        return calendars;
    }
}
