/* Stand-in for the calendar library's month view (the library is not served): a header with the
 * previous and next buttons and the month, and a 7-column grid of the page's days, built on the
 * app's own app.calendar classes. */
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.CalendarEvent;
import app.calendar.CalendarUtils;
import app.calendar.click.CalendarClickHandler;
import app.calendar.click.CalendarMarker;
import app.calendar.click.DayNavigationListener;
import app.calendar.model.CalendarSettings;
import app.calendar.model.DayCell;
import app.calendar.presenter.CalendarPresenter;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.garsano.myevent_countdown.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    public final CalendarSettings settings;
    public final CalendarPresenter presenter;
    private final Calendar page = CalendarUtils.today();
    private final List<Date> days = new ArrayList<>();
    private final LinearLayout header;
    private final TextView monthLabel;
    private final GridView grid;
    private CalendarClickHandler clickHandler;

    private final BaseAdapter dayAdapter = new BaseAdapter() {
        public int getCount() {
            return days.size();
        }

        public Object getItem(int position) {
            return days.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.calendar_day, parent, false);
            Calendar day = Calendar.getInstance();
            day.setTime(days.get(position));
            TextView label = cell.findViewById(R.id.dayLabel);
            label.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (settings.selectedDays.contains(new DayCell(day))) {
                CalendarUtils.paintSelectedDay(label, settings);
            } else {
                CalendarUtils.paintDay(day, settings.today, label, settings);
            }
            label.setAlpha(day.get(Calendar.MONTH) == page.get(Calendar.MONTH) ? 1f : 0.4f);
            ImageView icon = cell.findViewById(R.id.dayIcon);
            icon.setImageDrawable(null);
            for (CalendarEvent event : settings.events) {
                if (CalendarUtils.daysBetween(event.calendar, day) == 0) {
                    icon.setImageResource(event.imageResource);
                }
            }
            return cell;
        }
    };

    /**
     * The attribute set only reaches LinearLayout: colours are fixed here rather than read from
     * the XML attributes the library's view honours, and instead of its swipeable pager with arrow
     * buttons, two text buttons labelled Previous and Next change the month.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        settings = new CalendarSettings(context);
        settings.dayColor = Color.BLACK;
        settings.todayColor = Color.rgb(0x30, 0x3F, 0x9F);
        settings.selectedColor = Color.WHITE;
        settings.selectedDrawable = new ColorDrawable(Color.rgb(0x30, 0x3F, 0x9F));
        presenter = new CalendarPresenter(settings, dayAdapter);

        header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("Previous");
        previous.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                movePage(-1, settings.getPrevListener());
            }
        });
        monthLabel = new TextView(context);
        monthLabel.setGravity(android.view.Gravity.CENTER);
        monthLabel.setTextSize(18);
        Button next = new Button(context);
        next.setText("Next");
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                movePage(1, settings.getNextListener());
            }
        });
        header.addView(previous);
        header.addView(monthLabel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(next);

        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // as tall as all its rows, so the whole month shows
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setBackgroundColor(settings.getBackgroundColor());
        grid.setAdapter(dayAdapter);
        addView(header);
        addView(grid);
        page.set(Calendar.DAY_OF_MONTH, 1);
        showPage();
    }

    private void showPage() {
        days.clear();
        Calendar day = (Calendar) page.clone();
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (int i = 0; i < 42; i++) {
            days.add(day.getTime());
            day.add(Calendar.DATE, 1);
        }
        monthLabel.setText(page.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + page.get(Calendar.YEAR));
        clickHandler = new CalendarClickHandler(presenter, settings, page.get(Calendar.MONTH));
        grid.setOnItemClickListener(clickHandler);
        dayAdapter.notifyDataSetChanged();
    }

    private void movePage(int months, DayNavigationListener listener) {
        page.add(Calendar.MONTH, months);
        showPage();
        if (listener != null) {
            listener.onNavigate();
        }
    }

    public void setOnDayClickListener(CalendarMarker listener) {
        settings.listener = listener;
    }

    public void setOnForwardPageChangeListener(DayNavigationListener listener) {
        settings.nextListener = listener;
    }

    public void setOnPreviousPageChangeListener(DayNavigationListener listener) {
        settings.prevListener = listener;
    }

    /** The first day of the month shown. */
    public Calendar getCurrentPageDate() {
        return (Calendar) page.clone();
    }

    /** Shows the month of the given day. */
    public void setDate(Calendar date) throws OutOfDateRangeException {
        if (!clickHandler.isInRange(date)) {
            throw new OutOfDateRangeException("The day is outside the calendar's minimum and maximum dates");
        }
        page.setTime(date.getTime());
        CalendarUtils.setMidnight(page);
        page.set(Calendar.DAY_OF_MONTH, 1);
        showPage();
    }

    public void setEvents(List<CalendarEvent> events) {
        settings.events = events;
        dayAdapter.notifyDataSetChanged();
    }

    public void setHeaderColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setHeaderLabelColor(int color) {
        monthLabel.setTextColor(color);
    }
}
