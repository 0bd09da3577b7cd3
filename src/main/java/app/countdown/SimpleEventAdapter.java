/*
 * A list adapter that shows WidgetConfig entries, such as those from
 * CalendarReader.loadCalendarEvents, as two text views. eventName becomes the title and textColor
 * becomes the date text. Both are tinted with the shared "text_color" preference, using the same
 * hex round trip as EventAdapter. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package app.countdown;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garsano.myevent_countdown.R;

import java.util.List;

public class SimpleEventAdapter extends ArrayAdapter
{
    /**
     * Caches the title and date views of a row so a recycled row skips findViewById.
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView date;
    }

    public final Context context;
    public final int layoutResource;
    /**
     * Kept by reference from the constructor. getCount and getView read this list, not
     * ArrayAdapter's copy.
     */
    public final List<WidgetConfig> items;
    public final LayoutInflater inflater;

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getItemViewType(int i) {

        return i;
    }

    @Override
    public int getViewTypeCount() {

        return 500;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            final ViewHolder holder;

            if (convertView == null)
            {
                holder = new ViewHolder();

                // attachToRoot is false because the ListView attaches the returned row itself.
                convertView = this.inflater.inflate(this.layoutResource, parent, false);
                holder.title = convertView.findViewById(R.id.txt_note);
                holder.date = convertView.findViewById(R.id.txt_date);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Fill WidgetConfig with data
            final WidgetConfig item = this.items.get(position);
            final String title = item.eventName;
            // CalendarReader stores the start date, formatted as text, in textColor, so it is
            // shown here as the date.
            final String date = item.textColor;
            holder.title.setText(title);
            holder.date.setText(date);

            // The stored color int becomes "#" plus eight hex digits, which parseColor reads back.
            // The default Color.WHITE gives "#ffffffff".
            String color = "#"+String.format("%08x", PreferenceManager.getDefaultSharedPreferences(context).getInt("text_color", Color.WHITE));
            final int token = Color.parseColor(color);
            holder.date.setTextColor(token);
            holder.title.setTextColor(token);
        }
        catch (Exception e) { e.printStackTrace(); }
        return convertView;
    }
    /**
     * i1 goes to ArrayAdapter as its text view resource id. The inflater comes from the context's
     * system service.
     */
    public SimpleEventAdapter(Context context, int layoutResourceId, int i1, List<WidgetConfig> items)
    {
        super(context, layoutResourceId,i1, items);
        this.context = context;
        this.layoutResource = layoutResourceId;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
