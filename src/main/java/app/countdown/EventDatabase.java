/*
 * Stores countdown events in one SQLite table and turns rows into EventItem objects or
 * WidgetConfig summaries. Start dates are saved as text using the shared dateFormat and parsed
 * back with it on every read, so writers and readers must agree on that pattern. Rows are keyed by
 * the autoincrement eid, which callers pass around as a string. Most methods open a connection,
 * run one statement and close it before returning. A schema version change drops the table, so
 * stored events do not survive an upgrade.
 */
package app.countdown;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garsano.myevent_countdown.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Open helper for the "eventsdb" database. It also holds the date pattern used for the statedate
 * column.
 */
public class EventDatabase extends SQLiteOpenHelper
{
    /**
     * Two-digit day, full month name and four-digit year. Locale.US keeps month names in English
     * whatever the device language, so stored text and lookup strings compare equal.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);

    public EventDatabase(Context context)
    {
        // Version 2; raising this number makes Android call onUpgrade on existing installs.
        super(context, "eventsdb", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // statedate holds the start date in dateFormat text, enddate holds EventItem.note,
        // reminded holds repeatMode, and emonth and eyear hold startMonth and startYear for
        // filtering and sorting.
        String CREATE_TABLE = "CREATE TABLE tblevent(" +
                "eid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "description TEXT," +
                "statedate TEXT," +
                "enddate TEXT," +
                "reminded INTEGER," +
                "emonth TEXT," +
                "eyear TEXT," +
                "daysremind INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change discards every stored event rather than migrating rows.
        String DROP_TABLE = "DROP TABLE IF EXISTS tblevent";
        // Must stay identical to the schema in onCreate, or upgraded and fresh installs would
        // differ.
        String CREATE_TABLE = "CREATE TABLE tblevent(" +
                "eid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "description TEXT," +
                "statedate TEXT," +
                "enddate TEXT," +
                "reminded INTEGER," +
                "emonth TEXT," +
                "eyear TEXT," +
                "daysremind INTEGER)";

        db.execSQL(DROP_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Insert
     */

    public long insertEvent(EventItem item)
    {
        // Stays -1 if an exception occurs before the insert; SQLiteDatabase.insert itself also
        // returns -1 on failure, otherwise the new eid.
        long result = -1;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("description", item.title);
            // item.calendar must be set. Formatting with dateFormat makes the stored text match
            // the strings getEventsByStateDate looks up.
            contentValue.put("statedate", dateFormat.format(item.calendar.getTime()));
            contentValue.put("enddate", item.note);
            contentValue.put("reminded", Integer.valueOf(item.repeatMode));
            contentValue.put("daysremind", Integer.valueOf(item.remindDays));
            contentValue.put("emonth", item.startMonth);
            contentValue.put("eyear", item.startYear);
            result = db.insert("tblevent", null, contentValue);
            db.close(); // Closing database connection
        }
        catch (Exception ex)
        {
            // Failures are only printed; the caller sees them only as the -1 result.
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Update Event
     * @param e Event Item
     * @param eventId Event Key
     * @return number of rows updated
     */
    public long updateEvent(EventItem e, String eventId)
    {
        // There is no try/catch here, so database errors reach the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValue = new ContentValues();
        contentValue.put("description", e.title);
        contentValue.put("statedate", dateFormat.format(e.calendar.getTime()));

        // The marker "0_wid" keeps the stored enddate unchanged. e.note must not be null, because
        // equals is called on it. daysremind is not part of this update, so its stored value is
        // kept.
        if (!e.note.equals("0_wid"))
        {
            contentValue.put("enddate", e.note);
        }
        contentValue.put("reminded", Integer.valueOf(e.repeatMode));
        contentValue.put("emonth", e.startMonth);
        contentValue.put("eyear", e.startYear);

        // A null id matches no row, as before
        String[] whereArgs = eventId == null ? null : new String[]{ eventId };
        // eid is an INTEGER PRIMARY KEY and never holds NULL, so "eid IS NULL" updates zero rows.
        // That clause needs no argument, so whereArgs is null in that case.
        long row = db.update("tblevent", contentValue, eventId == null ? "eid IS NULL" : "eid=?", whereArgs);
        db.close(); // Closing database connection

        return row;
    }

    /**
     * Delete Event
     * @param eventId Event Key
     * @return -1 = error, Successful =  Number of affected rows if there is a WHERE clause. Will always be 0 if there is no WHERE clause.
     */
    public int deleteEvent(String eventId)
    {
        // Stays -1 only if an exception is thrown; otherwise it holds the count of deleted rows, 0
        // when no eid matches.
        int result = -1;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("tblevent", "eid=?",
                    new String[]{ eventId });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get Event By End Date
     * @param eventDateFormat value of the enddate column to match
     * @return EventItem Object of the last matching row, or null if result is empty
     */
    public EventItem getEventByEndDate(String eventDateFormat)
    {
        // Stays null when nothing matches. Each loop pass overwrites it, and the query has no
        // ORDER BY, so which match is last depends on SQLite's row order.
        EventItem e = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear" };
        String selection = "enddate=?";
        String[] selectionArgs = new String[]{ eventDateFormat};

        Cursor cursor = db.query("tblevent", columns, selection, selectionArgs, null, null, null, null);

        // moveToFirst returns false on an empty cursor, which skips the loop.
        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                // getColumnIndex finds only names listed in columns, so both must change together.
                int reminded = cursor.getInt(cursor.getColumnIndex("reminded"));
                int daysremind = cursor.getInt(cursor.getColumnIndex("daysremind"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                String statedate = cursor.getString(cursor.getColumnIndex("statedate"));
                String eventId = cursor.getString(cursor.getColumnIndex("eid"));
                String emonth = cursor.getString(cursor.getColumnIndex("emonth"));
                String eyear = cursor.getString(cursor.getColumnIndex("eyear"));
                Date stateDate = null;

                try
                {
                    // On ParseException stateDate stays null and the row is skipped below.
                    stateDate = dateFormat.parse(statedate);
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }
                // A row whose start date does not parse has no day to count to.
                if (stateDate == null)
                {
                    // The cursor must advance before continue, or the loop would read the same row
                    // forever.
                    cursor.moveToNext();
                    continue;
                }

                Calendar starEventDate = Calendar.getInstance();
                starEventDate.setTime(stateDate);

                // Builds the item from the parsed start date, the fixed event icon and the
                // description, then copies the remaining columns into its fields.
                e = new EventItem(starEventDate, R.drawable.event_icon, description);
                e.title = description;
                e.note = enddate;
                e.repeatMode = reminded;
                e.remindDays = daysremind;
                e.startMonth = emonth;
                e.startYear = eyear;
                e.key = eventId;

                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        // The cursor is closed first, then the connection.
        db.close(); // Closing database connection

        return e;
    }

    /**
     * Get Events By Start Date
     * @param eventDateFormat Date follows the format "dd MMMM yyyy"
     * @return List of EventItem, empty if no row matches
     */
    public List<EventItem> getEventsByStateDate(String eventDateFormat)
    {
        List<EventItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear" };
        // Exact text match, so the argument must be built in dateFormat's pattern and locale to
        // find anything.
        String selection = "statedate=?";
        String[] selectionArgs = new String[]{ eventDateFormat};

        // Every returned row shares the same statedate, so this ordering does not decide the order
        // among them.
        Cursor cursor = db.query("tblevent", columns, selection, selectionArgs, null, null, "statedate ASC", null);

        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                int reminded = cursor.getInt(cursor.getColumnIndex("reminded"));
                int daysremind = cursor.getInt(cursor.getColumnIndex("daysremind"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                String statedate = cursor.getString(cursor.getColumnIndex("statedate"));
                String eventId = cursor.getString(cursor.getColumnIndex("eid"));
                String emonth = cursor.getString(cursor.getColumnIndex("emonth"));
                String eyear = cursor.getString(cursor.getColumnIndex("eyear"));
                Date stateDate = null;

                try
                {
                    stateDate = dateFormat.parse(statedate);
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }

                Calendar starEventDate = Calendar.getInstance();
                starEventDate.setTime(stateDate);

                EventItem e = new EventItem(starEventDate, R.drawable.event_icon, description);
                e.title = description;
                e.note = enddate;
                e.repeatMode = reminded;
                e.remindDays = daysremind;
                e.startMonth = emonth;
                e.startYear = eyear;
                e.key = eventId;

                list.add(e);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        db.close(); // Closing database connection

        return list;
    }


    /**
     * A statedate that fails to parse throws ParseException out of the method, and no list is
     * returned.
     */
    public List<WidgetConfig> getEventSummaries() throws ParseException
    {
        List<WidgetConfig> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Only these three columns are fetched; asking the cursor for any other column gives index
        // -1.
        String[] columns = new String[]{"eid", "description", "statedate"};
        // Sorting uses columns that are not selected, which SQLite allows. Within one month and
        // year, statedate text sorts by its two-digit day prefix.
        String orderBy = "eyear ASC, emonth ASC, statedate ASC";

        Cursor cursor = db.query("tblevent", columns, null, null, null, null, orderBy, null);

        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {

                String description = cursor.getString(cursor.getColumnIndex("description"));
                String statedate = cursor.getString(cursor.getColumnIndex("statedate"));
                String eventUid = cursor.getString(cursor.getColumnIndex("eid"));
                Date stateDate = dateFormat.parse(statedate);

                WidgetConfig config = new WidgetConfig();
                config.eventName = description;
                // textColor receives the start date reformatted as day/month/year in the device
                // locale, with no padding on the month; for example "05 March" becomes "05/3/"
                // followed by the year.
                config.textColor = new SimpleDateFormat("dd/M/yyyy", Locale.getDefault()).format(stateDate);
                // targetDate receives the row's eid as text.
                config.targetDate = eventUid;

               list.add(config);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        db.close(); // Closing database connection

        return list;
    }

    public List<EventItem> getEventsByMonthYear(String month, String year) throws ParseException
    {
        List<EventItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear" };
        String[] selectionArgs = new String[]{ month, year };
        // An empty month returns every row and ignores year. month must not be null, because
        // isEmpty is called on it.
        String selection = (month.isEmpty()) ? null : "emonth=? AND eyear=?";
        String[] selArgs = (month.isEmpty()) ? null : selectionArgs;
        String orderBy = "eyear ASC, emonth ASC, statedate ASC";

        Cursor cursor = db.query("tblevent", columns, selection, selArgs, null, null, orderBy, null);

        if (cursor != null && cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                int reminded = cursor.getInt(cursor.getColumnIndex("reminded"));
                int daysremind = cursor.getInt(cursor.getColumnIndex("daysremind"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String enddate = cursor.getString(cursor.getColumnIndex("enddate"));
                String statedate = cursor.getString(cursor.getColumnIndex("statedate"));
                String eventUid = cursor.getString(cursor.getColumnIndex("eid"));
                String emonth = cursor.getString(cursor.getColumnIndex("emonth"));
                String eyear = cursor.getString(cursor.getColumnIndex("eyear"));
                // A bad statedate throws here and ends the whole call instead of skipping the row.
                Date stateDate = dateFormat.parse(statedate);

                Calendar starEventDate = Calendar.getInstance();
                starEventDate.setTime(stateDate);

                EventItem e = new EventItem(starEventDate, R.drawable.event_icon, description);
                e.title = description;
                e.note = enddate;
                e.repeatMode = reminded;
                e.remindDays = daysremind;
                e.startMonth = emonth;
                e.startYear = eyear;
                e.key = eventUid;

                list.add(e);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        db.close(); // Closing database connection

        return list;
    }

    /**
     * Checks whether an event with the given key exists
     * @param eventId Event Key
     * @return true if exists else return false
     */
    public boolean exists(String eventId)
    {
        boolean result = false;

        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"eid"};
        String selection = "eid=?";
        String[] selectionArgs = new String[]{ eventId };
        // eid is the primary key, so the count is either 0 or 1.
        Cursor cursor = db.query("tblevent", columns, selection, selectionArgs, null, null, null);

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                result = true;
            }
            cursor.close();
        }
        else
        {
            // A null cursor is logged and the method reports false.
            Log.e("row=", "bexist");
        }

        db.close(); // Closing database connection
        return result;
    }
}
