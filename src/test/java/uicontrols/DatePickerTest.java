package uicontrols;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import cn.qqtheme.framework.picker.DatePicker.OnYearMonthPickListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatePickerTest {

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void yearMonthPickReportsTheMonthInTwoDigits() {
        DatePicker picker = DatePicker.build(Robolectric.buildActivity(Activity.class).setup().get());
        picker.setSelectType(DatePicker.SelectType.YearMonth);
        picker.setDate(day(2023, 5, 20));
        final String[] picked = new String[2];
        picker.show(new OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                picked[0] = year;
                picked[1] = month;
            }
        });
        confirm();
        assertEquals("2023", picked[0]);
        assertEquals("05", picked[1]);
    }

    @Test
    public void aDateBeforeTheStartIsPickedAsTheStart() {
        DatePicker picker = DatePicker.build(Robolectric.buildActivity(Activity.class).setup().get());
        picker.setStartDate(day(2024, 3, 10));
        picker.setDate(day(2024, 3, 2));
        final Date[] picked = new Date[1];
        picker.setOnDateSelectedListener(new DatePicker.DateSelectCallback() {
            @Override
            public void onDateSelected(Date date) {
                picked[0] = date;
            }
        });
        confirm();
        assertEquals(day(2024, 3, 10).getTime(), picked[0]);
    }
}
