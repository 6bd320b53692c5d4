/*
 * DatePicker holds the opening date, optional start and end bounds, the mode and the callbacks,
 * and then builds an AlertDialog with NumberPicker wheels. On OK, picked reads the wheels, fits
 * the day to the month, clamps the date into the bounds and stores it as the next opening date. It
 * then reports the result to the year-month listener and to the date callback. Opening goes
 * through show, and also through setOnDateSelectedListener, which calls show with no listener.
 */
package uicontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.qqtheme.framework.picker.DatePicker.OnYearMonthPickListener;

/**
 * A dialog with year, month and (in Date mode) day wheels. The picked date is kept between the
 * start and end dates and reported to the year-month listener and the date callback.
 */
public class DatePicker {

    public enum SelectType {
        Date,
        YearMonth
    }

    /**
     * Receives the picked date; in YearMonth mode the first day of the picked month.
     */
    public static class DateSelectCallback {
        public void onDateSelected(Date date) {
        }
    }

    private final Activity activity;
    private SelectType selectType = SelectType.Date;
    /**
     * Defaults to now; picked replaces it after each OK, so the next show opens on the last pick.
     */
    private Calendar date = Calendar.getInstance();
    private Calendar startDate;
    private Calendar endDate;
    private Integer themeColor;
    private DateSelectCallback dateSelectCallback;

    private DatePicker(Activity activity) {
        this.activity = activity;
    }

    public static DatePicker build(Activity activity) {
        return new DatePicker(activity);
    }

    public DatePicker setThemeColor(int color) {
        this.themeColor = color;
        return this;
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
    }

    /**
     * The date the wheels open on.
     */
    public void setDate(Calendar date) {
        // Cloned, so later changes to the caller's calendar do not move the wheels.
        this.date = (Calendar) date.clone();
    }

    /**
     * Kept by reference and used both for the year range and to clamp the picked date.
     */
    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    /**
     * Opens the picker; the picked date goes to the callback.
     */
    public void setOnDateSelectedListener(DateSelectCallback callback) {
        // Setting the callback opens the dialog at once, with no year-month listener.
        this.dateSelectCallback = callback;
        show(null);
    }

    /**
     * Opens the picker; the picked year ("2024") and month ("03") go to the listener.
     */
    public void show(final OnYearMonthPickListener listener) {
        // Without bounds the years span 100 either side of the opening date: 2024 gives 1924 to
        // 2124.
        int minYear = startDate != null ? startDate.get(Calendar.YEAR) : date.get(Calendar.YEAR) - 100;
        int maxYear = endDate != null ? endDate.get(Calendar.YEAR) : date.get(Calendar.YEAR) + 100;
        final NumberPicker year = wheel(minYear, maxYear, date.get(Calendar.YEAR));
        final NumberPicker month = wheel(1, 12, date.get(Calendar.MONTH) + 1);
        // Always 1 to 31 whatever the month; picked cuts the day to the month's real length.
        final NumberPicker day = wheel(1, 31, date.get(Calendar.DAY_OF_MONTH));
        LinearLayout wheels = new LinearLayout(activity);
        wheels.addView(year, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(month, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Hidden in YearMonth mode; picked then uses day 1 and ignores this wheel's value.
        day.setVisibility(selectType == SelectType.Date ? View.VISIBLE : View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The wheel values are read when OK is pressed.
                        picked(year.getValue(), month.getValue(), day.getValue(), listener);
                    }
                })
                .create();
        dialog.show();
        // The buttons exist only after show, so their colour can be set only here.
        if (themeColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
        }
    }

    /**
     * The day is cut to the month's length and the date kept within start and end.
     */
    private void picked(int year, int month, int day, OnYearMonthPickListener listener) {
        Calendar picked = Calendar.getInstance();
        // Clearing zeroes the time fields, so the picked date is midnight before it is compared
        // with the bounds.
        picked.clear();
        picked.set(year, month - 1, 1);
        // February 2023 with day 31 gives min(31, 28) = 28; in YearMonth mode it is always 1.
        int dayOfMonth = selectType == SelectType.Date ? Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)) : 1;
        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (startDate != null && picked.before(startDate)) {
            // Clamping copies the bound's whole instant, time of day included.
            picked.setTime(startDate.getTime());
        } else if (endDate != null && picked.after(endDate)) {
            picked.setTime(endDate.getTime());
        }
        date = picked;
        if (listener != null) {
            // The month is zero padded, so March gives "03".
            listener.onDatePicked(String.valueOf(picked.get(Calendar.YEAR)),
                    String.format(Locale.US, "%02d", picked.get(Calendar.MONTH) + 1));
        }
        if (dateSelectCallback != null) {
            dateSelectCallback.onDateSelected(picked.getTime());
        }
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the opening value into the wheel's range: an opening year of 2030 with an end
        // year of 2025 starts at 2025.
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }
}
