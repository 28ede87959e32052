/*
 * Keeps the shown year, month, the number of leading blank cells and the per-day dot codes as
 * fields. refreshView recomputes them and notifies the inner adapter, which turns each grid
 * position into a day with position - offset + 1. The click listener uses the same formula, so
 * blank cells before the 1st never reach OnDayClickListener. The constructor starts on the current
 * month with no dots.
 */
package com.evrerel.qidian.common.view.MyCalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A month grid (Monday first) with a coloured dot under each day that has a record; a tap on a
 * day of the month reports it to the OnDayClickListener.
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    /** dot colour by code: 0 none, 1 red, 2 green, 3 blue, 4 grey, 5 orange */
    private static final int[] DOT_COLORS = {Color.TRANSPARENT, 0xFFE53935, 0xFF43A047, 0xFF1E88E5,
            0xFF9E9E9E, 0xFFFB8C00};
    /**
     * Column headings from Monday to Sunday, matching the Monday-first offset.
     */
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    private final GridView grid;
    private final DayAdapter adapter = new DayAdapter();
    private OnDayClickListener listener;

    private int year;
    private int month;
    /** cells before the 1st of the month */
    private int offset;
    private int daysInMonth;
    private ArrayList<Integer> dots = new ArrayList<Integer>();

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(w);
            header.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured with an effectively unbounded AT_MOST height, so the grid takes the height of
        // all its rows instead of scrolling inside itself.
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with offset 2, position 2 is the 1st and positions 0 and 1 are
                // blanks that are ignored.
                int d = position - offset + 1;
                if (listener != null && d >= 1 && d <= daysInMonth) {
                    listener.onDayClicked(parent, view, position, id, new Day(year, month, d));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshView(Calendar.getInstance(), null);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** shows the month of calendar; dotColors holds one dot code per day, from the 1st on */
    public void refreshView(Calendar calendar, ArrayList<Integer> dotColors) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        Calendar first = Calendar.getInstance();
        // clear() resets every field, time of day included, so nothing from the current time
        // carries over into first.
        first.clear();
        first.set(year, month, 1);
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Calendar numbers the days Sunday 1 through Saturday 7; adding 5 mod 7 maps Monday to 0
        // and Sunday to 6, which is the count of cells before the 1st. A month starting on
        // Wednesday (4) gives 9 % 7 = 2.
        offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The passed list is kept by reference, and null means no dots at all.
        dots = dotColors == null ? new ArrayList<Integer>() : dotColors;
        adapter.notifyDataSetChanged();
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There are no trailing blanks: the grid ends on the last day of the month.
            return offset + daysInMonth;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout cell;
            TextView tvDay;
            View dot;
            // New cells are built in code as a vertical pair: the day text, then a 6 dp square
            // dot. Recycled cells are read back by child index, so that order must be kept.
            if (convertView == null) {
                cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                cell.setPadding(0, pad, 0, pad);
                tvDay = new TextView(context);
                tvDay.setGravity(Gravity.CENTER);
                cell.addView(tvDay);
                dot = new View(context);
                cell.addView(dot, new LayoutParams(pad, pad));
            } else {
                cell = (LinearLayout) convertView;
                tvDay = (TextView) cell.getChildAt(0);
                dot = cell.getChildAt(1);
            }
            int d = position - offset + 1;
            tvDay.setText(d >= 1 ? String.valueOf(d) : "");
            // Days beyond the end of the dot list get code 0, and blank cells also get 0.
            int code = d >= 1 && d <= dots.size() ? dots.get(d - 1) : 0;
            // Each bind creates its own drawable, so setting its colour cannot change another
            // cell's dot.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // A code outside 0..5 falls back to transparent instead of indexing past the table.
            shape.setColor(code >= 0 && code < DOT_COLORS.length ? DOT_COLORS[code] : Color.TRANSPARENT);
            dot.setBackgroundDrawable(shape);
            return cell;
        }
    }
}
