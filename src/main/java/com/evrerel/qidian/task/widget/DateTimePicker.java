/*
 * Keeps one Calendar as the source of truth and mirrors it onto five NumberPicker wheels. setDate
 * loads a time and picks the visible wheels by mode. Each wheel turn makes onWheel rebuild the
 * Calendar from all wheel values, clamp the day to the month's length, push the result back
 * through show and then notify the listener. Seconds and milliseconds stay zero throughout.
 */
package com.evrerel.qidian.task.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels for a date and/or a time. setDate(millis, mode) picks the wheels: "task" = date and hour
 * (minutes 0), "singletime" = hour and minute, "date" = date only, anything else = date, hour and minute.
 * Each change is reported with the new time in milliseconds.
 */
public class DateTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DateTimePicker view, long dateTime);
    }

    private final Calendar mDate = Calendar.getInstance();
    private final NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private OnDateChangedListener mListener;
    private String mMode = "";

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYear = wheel(1970, 2100);
        mMonth = wheel(1, 12);
        mDay = wheel(1, 31);
        mHour = wheel(0, 23);
        mMinute = wheel(0, 59);
        // Zeroes the sub-minute fields so getDate returns whole minutes even before setDate is
        // called.
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
        show();
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        // Keeps the wheel's inner text field from taking focus, so values change only through the
        // wheel itself.
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheel();
            }
        });
        // Zero width with weight 1 splits the row equally among the visible wheels; GONE wheels
        // take no space.
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    public void setDate(long millis, String mode) {
        mMode = mode == null ? "" : mode;
        mDate.setTimeInMillis(millis);
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
        // In task mode the minutes are forced to 0, e.g. 14:37 becomes 14:00, to match the hidden
        // minute wheel.
        if ("task".equals(mMode)) {
            mDate.set(Calendar.MINUTE, 0);
        }
        boolean date = !"singletime".equals(mMode);
        boolean time = !"date".equals(mMode);
        mYear.setVisibility(date ? VISIBLE : GONE);
        mMonth.setVisibility(date ? VISIBLE : GONE);
        mDay.setVisibility(date ? VISIBLE : GONE);
        mHour.setVisibility(time ? VISIBLE : GONE);
        mMinute.setVisibility(time && !"task".equals(mMode) ? VISIBLE : GONE);
        show();
    }

    public long getDate() {
        return mDate.getTimeInMillis();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mListener = listener;
    }

    private void show() {
        mYear.setValue(mDate.get(Calendar.YEAR));
        mMonth.setValue(mDate.get(Calendar.MONTH) + 1);
        // The day range follows the current month, e.g. 29 for February 2024, and is set before
        // the value so the day fits.
        mDay.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDay.setValue(mDate.get(Calendar.DAY_OF_MONTH));
        mHour.setValue(mDate.get(Calendar.HOUR_OF_DAY));
        mMinute.setValue(mDate.get(Calendar.MINUTE));
    }

    private void onWheel() {
        Calendar first = Calendar.getInstance();
        first.clear();
        // Month length is read from the first of the chosen month, e.g. moving to February 2023
        // with day 31 gives a maximum of 28, so the day is clamped to 28 instead of rolling over
        // into March.
        first.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        int day = Math.min(mDay.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDate.set(mYear.getValue(), mMonth.getValue() - 1, day, mHour.getValue(),
                "task".equals(mMode) ? 0 : mMinute.getValue());
        show();
        if (mListener != null) {
            mListener.onDateChanged(this, mDate.getTimeInMillis());
        }
    }
}
