/*
 * Builds a horizontal strip of seven day labels that starts at the Monday of the current week.
 * Each label is tagged with its date, formatted by DateUtils.datePattern. The label whose date
 * equals today's starts highlighted. A tap moves the single highlight through select, which first
 * resets the previous label, and then passes the tapped date to the listener if one is set.
 */
package com.valnefen.depression.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bind.convert.DateUtils;

import java.util.Calendar;

/**
 * The seven days of this week (Monday first), today chosen; tapping a day chooses it and reports
 * its date as yyyy-MM-dd.
 */
public class WeekCalendar extends LinearLayout {
    /**
     * Indexed by loop position, so index 0 labels the Monday that the start date is moved back to.
     */
    private static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};

    private OnDateClickListener onDateClickListener;
    /**
     * The one highlighted label; select resets it before moving the highlight, so at most one
     * label shows the accent colour.
     */
    private TextView selectedDay;

    public interface OnDateClickListener {
        void onDateClick(String selectedDate);
    }

    public WeekCalendar(Context context) {
        this(context, null);
    }

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar day = Calendar.getInstance();
        String today = DateUtils.format2(DateUtils.datePattern, day.getTime());
        // Calendar numbers Sunday as 1 through Saturday as 7, so (day + 5) % 7 is the count of
        // days back to Monday: Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(context);
            // Final so the click listener keeps this label's own date rather than the advancing
            // calendar.
            final String date = DateUtils.format2(DateUtils.datePattern, day.getTime());
            dayView.setText(WEEKDAYS[i] + "\n" + day.get(Calendar.DAY_OF_MONTH));
            dayView.setGravity(Gravity.CENTER);
            dayView.setTextColor(Color.DKGRAY);
            dayView.setPadding(0, 16, 0, 16);
            dayView.setTag(date);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select((TextView) v);
                    if (onDateClickListener != null) onDateClickListener.onDateClick(date);
                }
            });
            // Zero width with weight 1 splits the strip's width equally among the seven labels.
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // The string comparison works because both dates come from the same pattern.
            if (date.equals(today)) select(dayView);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void select(TextView dayView) {
        if (selectedDay != null) {
            selectedDay.setSelected(false);
            selectedDay.setTextColor(Color.DKGRAY);
        }
        selectedDay = dayView;
        dayView.setSelected(true);
        dayView.setTextColor(Color.parseColor("#5B8DEF"));
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }
}
