/*
 * A list adapter that binds each EventItem to a row showing its title, its date with an optional
 * hour, a countdown text and an optional image, all tinted with the shared "text_color"
 * preference. Per-event settings are read from the default SharedPreferences under keys built from
 * item.key plus a suffix: "_radio", "_hour" and "_rid". Each row's buttons share the row as plain
 * text, open AddNoteActivity to edit the event, or delete the event through EventDatabase and drop
 * it from the backing list. formatCountdown turns the signed day count into the countdown text:
 * positive means days until, zero means today, negative means days since.
 */
package app.countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.calendar.CalendarUtils;

import com.garsano.myevent_countdown.AddNoteActivity;
import com.garsano.myevent_countdown.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends ArrayAdapter
{
    /**
     * Caches a row's child views. It is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder
    {
        public TextView t;
        public TextView p;
        public TextView negh;
        public ImageButton share;
        public ImageButton edit;
        public ImageButton remove;
        public ImageView icon;
    }

    /**
     * The layout resource inflated for each new row.
     */
    public final int mr;
    /**
     * The same list object passed to the constructor. The remove button deletes from it directly,
     * so the caller's list changes as well.
     */
    public final List<EventItem> items;
    public final LayoutInflater lir;
    /**
     * Used only by the remove button to delete an event by its key.
     */
    public final EventDatabase database;
    public final Context context;

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Uses the position as the id, so ids shift after an item is removed.
        return i;
    }

    /**
     * Each position below 500 is its own view type, so a recycled convertView only comes back to
     * a position 500 apart; getView binds every field again.
     */
    @Override
    public int getItemViewType(int i) {

        return i % getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {

        // Upper bound for getItemViewType, which returns the position modulo this count.
        return 500;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Any exception while binding is printed, and convertView is returned in whatever state it
        // reached.
        try
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();

                // attachToRoot is false because the ListView adds the returned row itself.
                convertView = this.lir.inflate(this.mr, parent, false);
                holder.t = convertView.findViewById(R.id.txt_note);
                holder.p = convertView.findViewById(R.id.txt_date);
                holder.negh = convertView.findViewById(R.id.txt_daysleft);
                holder.share = convertView.findViewById(R.id.btShare);
                holder.edit = convertView.findViewById(R.id.btEdit);
                holder.remove = convertView.findViewById(R.id.btRemove);
                holder.icon = convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            }
            else
            {
                // A recycled row reuses the holder that was attached when it was first inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            // Fill EventItem with data
            final EventItem item = this.items.get(position);
            final String title = item.title;
            final Date date = item.calendar.getTime();
            // In "dd/M/yyyy" the day is padded to two digits and the month is not. For example,
            // day 5 of month 3 gives "05/3/" followed by the four-digit year.
            final SimpleDateFormat formatago = new SimpleDateFormat(
                    "dd/M/yyyy", Locale.US);
            final String datefstr = formatago.format(date);
            final int neghf2;
            final String repeathint = item.key;
            SharedPreferences optionsetting = PreferenceManager.getDefaultSharedPreferences(this.context);
            // The per-event "<key>_radio" setting picks which CalendarUtils.daysBetween overload gives the day count.
            // "0", which is also the default when the setting is unset, uses the Calendar form;
            // any other value uses the Date form.
            if(optionsetting.getString(repeathint+"_radio","0").equals("0"))
            {
                // The result of the Calendar overload is cast to int before it is stored.
                neghf2 = (int)CalendarUtils.daysBetween(Calendar.getInstance(), item.calendar);
            }
            else
            {
                neghf2=CalendarUtils.daysBetween(Calendar.getInstance().getTime(),item.calendar.getTime());
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored color int goes through a "#" + eight-digit hex string and is parsed back.
            // The default Color.WHITE (0xFFFFFFFF) gives "#ffffffff".
            String color = "#"+String.format("%08x", preferences.getInt("text_color", Color.WHITE));
            final int token = Color.parseColor(color);
            holder.t.setText(title);
            holder.t.setTextColor(token);
            holder.negh.setTextColor(token);
            holder.p.setTextColor(token);
            final String locId = item.key;
            SharedPreferences bSettings = PreferenceManager.getDefaultSharedPreferences(context);
            // The hour of day is stored as a string. It is empty when the setting is unset.
            String fibhour = bSettings.getString(locId+"_hour", "");
            // "na" also means no hour, as in MainActivity.getEventHour.
            if (fibhour.equals("na")) {
                fibhour = "";
            }
            final String targethtime;
            // A non-empty hour such as "14" is shown as "14:00" after the date. With no hour, only
            // the date and a trailing space are shown.
            targethtime = (fibhour.equals("")) ? "" : fibhour+":00";
            holder.p.setText( datefstr +" "+ targethtime );
            // The hour is passed along so that an event due today can show how many hours are left
            // or have passed.
            holder.negh.setText(formatCountdown(
                                (int)neghf2,
                                fibhour
                        )
                );

            final String str = item.key;
            SharedPreferences imsetting = PreferenceManager.getDefaultSharedPreferences(this.context);
            String rid = imsetting.getString(str+"_rid",null);
            // The icon is cleared first so a recycled row does not keep the previous event's
            // image.
            holder.icon.setImageDrawable(null);
            // An image is loaded only when "_rid" holds a file name, meaning it is not null, "na"
            // or empty.
            if(rid!=null)
                if(!rid.equals("na")&&!rid.equals(""))
                    holder.icon.setImageBitmap(loadImage(rid));

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The shared text is the title, the countdown currently shown in the row, and
                    // the date, one per line.
                    String locText = title+"\n"+holder.negh.getText().toString()+"\n"+ datefstr;
                    Context loctext2 = EventAdapter.this.getContext();

                    if ((locText != null))
                    {
                        // Sends a plain-text ACTION_SEND with a fixed subject, wrapped in a
                        // chooser so the user picks the target app.
                        Intent loctext3 = new Intent("android.intent.action.SEND");
                        loctext3.setType("text/plain");
                        loctext3.putExtra("android.intent.extra.SUBJECT", "Shared event");
                        loctext3.putExtra("android.intent.extra.TEXT", locText);
                        loctext2.startActivity(Intent.createChooser(loctext3, "Share via"));
                    }
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EventAdapter.this.openEditor(item);
                }
            });

            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    String key = item.key;
                    // deleteEvent returns the number of rows removed. The list changes only when
                    // that number is positive.
                    int numberRows = database.deleteEvent(key);
                    if (numberRows > 0)
                    {
                        Toast.makeText(EventAdapter.this.getContext(), EventAdapter.this.context.getString(R.string.toastlocdel), Toast.LENGTH_SHORT).show();
                        Context contex = EventAdapter.this.context;
                        final CharSequence text = contex.getString(R.string.toastlocdel);
                        // This second toast shows the same message in a custom black layout with
                        // two lines of white text.
                        final LinearLayout layout = new LinearLayout(contex);
                        layout.setBackgroundColor(Color.BLACK);
                        final TextView textView = new TextView(contex);
                        textView.setText(text);
                        textView.setTextColor(Color.WHITE);
                        textView.setPadding(5, 5, 5, 1);
                        textView.setLines(2);
                        layout.addView(textView);
                        Toast toast = new Toast(contex);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                        // Removes the entry at the position this row was bound with.
                        // notifyDataSetChanged then rebinds the visible rows, so the following
                        // items move up.
                        EventAdapter.this.items.remove(position);
                        EventAdapter.this.notifyDataSetChanged();
                    }
                    else
                    {
                        // No row was deleted, so a failure toast is shown and the list is left as
                        // it was.
                        Toast.makeText(getContext(), context.getString(R.string.toastlocfaildel), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        catch (Exception e) { e.printStackTrace(); }
        return convertView;
    }


    /**
     * i1 goes to ArrayAdapter as its text view resource id. items is kept by reference, not
     * copied.
     */
    public EventAdapter(Context context, int layoutResourceId, int i1, List<EventItem> items)
    {
        super(context, layoutResourceId,i1, items);
        this.mr = layoutResourceId;
        this.items = items;
        this.lir = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.database = new EventDatabase(getContext());
        this.context = context;
    }
    /**
     * Looks for the file under the app's external files directory and falls back to the internal
     * files directory when it is not there. It then gets a content Uri from FileProvider and
     * decodes the image with MediaStore. On an IOException the trace is printed and null is
     * returned, which leaves the icon empty.
     */
    public final Bitmap loadImage(String idds)
    {
        Context context = this.context;
        File internalImg = new File(context.getExternalFilesDir(null) + File.separator + idds);
        if(!internalImg.exists())
        {
            internalImg = new File(context.getFilesDir() + File.separator +idds);
        }
        Bitmap bitm=null;
        // The authority passed here must match the FileProvider declared in the manifest, and the
        // file must lie under one of its configured paths.
        Uri filedestinator= FileProvider
                .getUriForFile(context, "com.garsano.myevent_countdown", internalImg);
        try {
            bitm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), filedestinator);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitm;
    }

    /**
     * Picks text by the sign of the day count. From 1 to 6 it shows "n" plus "until". From 7 to 29
     * it counts weeks: 10 gives "10", openbr, "1 weeks 3", closebr, then the un string. From 30 up
     * it counts 30-day months: 45 gives 1 month with a remainder of 15, and 60 gives "2 months"
     * followed by close with no remainder. Negative counts use the same tiers on the absolute
     * value, ending in "since" or the sin string.
     */
    public final String formatCountdown(long neghf1,String hour)
    {
        // un ends every future-tense weeks or months text. The negative branch switches it to sin.
        int resid = R.string.un;
        if (neghf1 > 0)
        {
            if (neghf1 < 7)
            {
                return neghf1 + " " + this.context.getString(R.string.until);
            }
            else
            {
                int thatInt = (int) neghf1;
                if (neghf1 >= 30)
                {
                    //for months
                    int day = thatInt / 30;
                    int rem = thatInt % 30;
                    return (rem == 0) ? (neghf1 + context.getString(R.string.openbr) + day + " " + context.getString(R.string.months) + context.getString(R.string.close) + context.getString(resid))
                            : neghf1 + context.getString(R.string.openbr)
                            + day + " " + context.getString(R.string.months) + " "+rem+context.getString(R.string.closebr)+context.getString(resid);
                }
                else
                {
                    //for weeks
                    int weeke = thatInt / 7; int rem = thatInt % 7;
                    return (rem == 0) ? (neghf1 + context.getString(R.string.openbr)+ weeke + " " + context.getString(R.string.weeks) + context.getString(R.string.close)+ context.getString(resid))
                            : neghf1 + context.getString(R.string.openbr) + weeke +" "+ context.getString(R.string.weeks)+" " + rem + context.getString(R.string.closebr)+ context.getString(resid);
                }
            }
        }
        if (neghf1 == 0)
        {
            String abs;
            abs=context.getString(R.string.today);
            // For an event due today with a set hour, diff is the event hour minus the current
            // hour. An hour of "18" checked at 15:xx gives diff 3 and the hoursun text. A diff of
            // zero or less is shown as its absolute value with hourssin. A non-numeric hour makes
            // parseInt throw NumberFormatException.
            if(!hour.equals(""))
            {
                Calendar calendar = Calendar.getInstance();
                int h=calendar.get(Calendar.HOUR_OF_DAY);
                int diff=Integer.parseInt(hour)-h;
                if(diff>0)
                {
                    abs+=diff+" "+context.getString(R.string.hoursun);
                }
                else
                {
                    abs+=Math.abs(diff)+" "+context.getString(R.string.hourssin);
                }
            }

            return abs;
        }
        else
        {
                resid = R.string.sin;
                // -8 becomes 8, which falls in the weeks tier: 1 week with a remainder of 1,
                // followed by the sin string.
                neghf1 = Math.abs(neghf1);

                if (neghf1 < 7)
                {
                    return neghf1 + " " + this.context.getString(R.string.since);
                }
                else
                {
                    int thatInt = (int) neghf1;
                    if (neghf1 >= 30)
                    {
                        //for months
                        int day = thatInt / 30;
                        int rem = thatInt % 30;
                        return (rem == 0) ? (neghf1 + context.getString(R.string.openbr) + day + " " + context.getString(R.string.months) + context.getString(R.string.close) + context.getString(resid))
                                : neghf1 + context.getString(R.string.openbr)
                                + day + " " + context.getString(R.string.months) + " "+rem+context.getString(R.string.closebr)+context.getString(resid);
                    }
                    else
                    {
                        //for weeks
                        int weeke = thatInt / 7; int rem = thatInt % 7;
                        return (rem == 0) ? (neghf1 + context.getString(R.string.openbr)+ weeke + " " + context.getString(R.string.weeks) + context.getString(R.string.close)+ context.getString(resid))
                                : neghf1 + context.getString(R.string.openbr) + weeke +" "+ context.getString(R.string.weeks)+" " + rem + context.getString(R.string.closebr)+ context.getString(resid);
                    }
                }
        }
    }
    /**
     * Starts AddNoteActivity with the action "editnote". Only an EventItem is attached, as a
     * Parcelable "event" extra. Any other CalendarEvent starts the activity with no event.
     */
    public final void openEditor(final app.calendar.CalendarEvent item)
    {
                Intent ic = new Intent(getContext(), AddNoteActivity.class);
                ic.setAction("editnote");
                if (item instanceof EventItem)
                {
                    ic.putExtra("event", (EventItem) item);
                }
                this.getContext().startActivity(ic);
    }

}
