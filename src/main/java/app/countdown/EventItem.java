/*
 * A CalendarEvent that adds a title, a note, start month and year, repeat and reminder settings,
 * and a key. The key is used to look up the event's preferences and to delete its database row. It
 * is Parcelable so that openEditor can pass it in an Intent. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order.
 */
package app.countdown;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class EventItem extends app.calendar.CalendarEvent implements Parcelable
{
    public EventItem(Calendar cal, int id, String title)
    {
        super(cal, id);
        this.title = title;
        this.eventId = id;
    }

    EventItem(Parcel in)
    {
        // Java evaluates arguments left to right, so the Calendar is read before the int, matching
        // the write order. The int is eventId, which the public constructor also gives as the image.
        super((Calendar)in.readSerializable(), in.readInt());
        this.eventId = this.imageResource;
        this.title = in.readString();
        this.startMonth = in.readString();
        this.startYear = in.readString();
        this.repeatMode = in.readInt();
        this.remindDays = in.readInt();
        this.key = in.readString();
        this.note = in.readString();
    }

    public int eventId;
    public String title;
    public String note = "";
    public String startMonth = "11";
    public String startYear = "2019";
    public int repeatMode = 0;
    public int remindDays = 10;
    /**
     * Other code builds preference keys from this value, such as "<key>_hour", and
     * EventDatabase.deleteEvent uses it as the row key.
     */
    public String key = "0";

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i)
    {
        // The calendar is written first, as a Serializable, and eventId second. The Parcel
        // constructor reads them in exactly that order.
        p.writeSerializable(this.calendar);
        p.writeInt(this.eventId);
        p.writeString(this.title);
        p.writeString(this.startMonth);
        p.writeString(this.startYear);
        p.writeInt(this.repeatMode);
        p.writeInt(this.remindDays);
        p.writeString(this.key);
        p.writeString(this.note);
    }

    /**
     * Parcelable requires this CREATOR, which rebuilds an item through the Parcel constructor.
     */
    public static final Parcelable.Creator<EventItem> CREATOR = new Parcelable.Creator<EventItem>()
    {
        public EventItem createFromParcel(Parcel in)
        {
            return new EventItem(in);
        }

        public EventItem[] newArray(int size)
        {
            return new EventItem[size];
        }
    };
}
