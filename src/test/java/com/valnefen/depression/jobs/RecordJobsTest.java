/*
 * Exercises the mood record screens reached from the index's publish button: saving ratings for a
 * day, the month view with one entry per day, the prompt when leaving unsaved ratings, and older
 * screens with hour rulers and line charts. Each test logs a new member in through records(), acts
 * on views by id, and checks what the server holds by listing that member's records from a
 * separate client with stored(). show() hides the current record tab and adds an older fragment to
 * the record manager's container. line() and lastY() read chart points by reflection on private
 * fields.
 */
package com.valnefen.depression.jobs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.valnefen.depression.Host;
import com.valnefen.depression.TestServer;
import com.valnefen.depression.fragment.my.NewRecordMonthFgm;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.valnefen.depression.R;
import com.valnefen.depression.fragment.RecordManageFgm;
import com.valnefen.depression.fragment.my.MyRecordWeekFgm;
import com.valnefen.depression.fragment.my.MyRecordingFgm;
import com.valnefen.depression.fragment.my.RecordMonthFgm;
import com.valnefen.depression.view.RulerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.OtherMember;

import static com.valnefen.depression.jobs.FeedJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mood records, from the index's publish menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Before
    public void noLogin() {
        // The reset is borrowed from GroupJobsTest, so login state is cleared the same way as
        // there.
        new GroupJobsTest().noLogin();
    }

    static Host records(String qqId, String name) throws Exception {
        // Opens the publish menu on the index and picks the record entry; two seconds let the
        // record screen load.
        return Host.loginMember(qqId, name).click("iv_index_release").click("tv_release_record").settle(2);
    }

    static void rate(Host host, String bar, float stars) {
        ((RatingBar) host.find(bar)).setRating(stars);
    }

    static String today() {
        // The yyyy-MM-dd form matches the "time" field of day records and the date tags of the
        // week cells.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** the member's records on the server stand-in, as their own device would list them */
    static JSONArray stored(String qqId) throws Exception {
        // The wide date range covers any record, so the array's length is the number of records
        // the member has.
        return new OtherMember(TestServer.start(), qqId).post("api_record_list", "from", "2000-01-01", "to", "2100-01-01").optJSONArray("data");
    }

    @Test
    public void aMemberRecordsTodaysFeelingsAndSeesThemInTheMonth() throws Exception {
        Host host = records("qq-record-1", "小禾");
        assertTrue(host.screen(), host.screen().startsWith("FragmentActivity / RecordManageFgm / NewMyRecordingFgm") && host.screen().contains("[week_calendar]"));
        rate(host, "rb_mood1", 3);
        rate(host, "rb_mood7", 5);
        host.click("btn_app_topbar_right_txt").settle(2);
        assertEquals("保存成功", toast());
        assertEquals(1, stored("qq-record-1").length());

        host.click("tv_record_month").settle(2);
        // The last day record is asserted to be today's and to carry the ratings just saved.
        List<JSONObject> days = ((NewRecordMonthFgm) Screens.fragment(host, "NewRecordMonthFgm")).getDayRecords();
        JSONObject last = days.get(days.size() - 1);
        assertEquals(today(), last.optString("time"));
        assertEquals(3, last.optJSONObject("feeling").optInt("mood1"));
        assertEquals(5, last.optJSONObject("feeling").optInt("mood7"));

        // a month picked in the calendar lists each of its days, also when the next month is longer or shorter
        Calendar month = Calendar.getInstance(), next;
        // Steps back a month at a time until that month's length differs from the next month's. If
        // it is now March, for example, it stops at February (28 or 29 days against 31).
        do {
            month.add(Calendar.MONTH, -1);
            next = (Calendar) month.clone();
            next.add(Calendar.MONTH, 1);
        } while (month.getActualMaximum(Calendar.DAY_OF_MONTH) == next.getActualMaximum(Calendar.DAY_OF_MONTH));
        Screens.click(host, "NewRecordMonthFgm", "lyo_recording_date");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's first wheel is the year and its second is the month counted from 1, hence
        // MONTH + 1.
        List<View> wheels = MineJobsTest.all(picker.getWindow().getDecorView(), NumberPicker.class);
        ((NumberPicker) wheels.get(0)).setValue(month.get(Calendar.YEAR));
        ((NumberPicker) wheels.get(1)).setValue(month.get(Calendar.MONTH) + 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(2);
        days = ((NewRecordMonthFgm) Screens.fragment(host, "NewRecordMonthFgm")).getDayRecords();
        // A past month lists every one of its days, so the count equals its length, for example 28
        // for February in a common year.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), days.get(days.size() - 1).optString("time"));

        // saved: leaving asks nothing
        host.click("btn_app_topbar_left").settle(1);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void leavingWithUnsavedRatingsAsksToSaveAndSavesOrDropsThem() throws Exception {
        Host host = records("qq-record-2", "小苗");
        rate(host, "rb_mood2", 4);
        host.click("btn_app_topbar_left").settle(1);
        assertTrue(host.screen(), host.screen().contains("记录还没保存，现在保存吗？"));
        // Cancel drops the ratings and leaves, and nothing reaches the server.
        host.click("btn_app_cancel").settle(1);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        assertEquals(0, stored("qq-record-2").length());

        host.click("iv_index_release").click("tv_release_record").settle(2);
        rate(host, "rb_mood2", 4);
        // Confirm saves the rating and then leaves.
        host.click("btn_app_topbar_left").click("btn_app_confirm").settle(2);
        assertEquals("保存成功", toast());
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());
        assertEquals(4, stored("qq-record-2").optJSONObject(0).optJSONObject("feeling").optInt("mood2"));
    }

    @Test
    public void allBarsAtZeroSaveNothingAndADayPickedInTheWeekShowsItsRatings() throws Exception {
        Host host = records("qq-record-3", "小麦");
        // Saving with every bar at zero must not create a record.
        host.click("btn_app_topbar_right_txt").settle(1);
        assertEquals(0, stored("qq-record-3").length());
        // Nothing is unsaved, so leaving goes straight back to the index.
        host.click("btn_app_topbar_left").settle(1);
        assertEquals("IndexActivity", host.top().getClass().getSimpleName());

        // the week calendar's Monday, recorded from another device, picked: its ratings show
        host.click("iv_index_release").click("tv_release_record").settle(2);
        // The week calendar's first child is the week's first day, and its tag holds the date used
        // for record_time.
        android.view.View monday = ((android.view.ViewGroup) host.find("week_calendar")).getChildAt(0);
        // The record is created from another client after the screen opened, so the ratings come
        // from the load that the click starts.
        new OtherMember(TestServer.start(), "qq-record-3").post("api_record_create", "record_time", monday.getTag(),
                "feeling", new JSONObject("{\"mood1\":2,\"mood5\":4}"));
        monday.performClick();
        host.settle(2);
        assertEquals(2f, ((RatingBar) host.find("rb_mood1")).getRating(), 0);
        assertEquals(4f, ((RatingBar) host.find("rb_mood5")).getRating(), 0);
        // A mood that is absent from the record shows zero stars.
        assertEquals(0f, ((RatingBar) host.find("rb_mood7")).getRating(), 0);
    }

    /** the older screens nothing opens any more, shown in the record screen as it shows its tabs */
    static Host show(Host host, Fragment old) throws Exception {
        Fragment manage = Screens.fragment(host, "RecordManageFgm");
        // commitNow attaches the older fragment at once, so it has a view before the host settles.
        // The host is returned so that calls can chain.
        manage.getParentFragmentManager().beginTransaction().hide(Screens.fragment(host, "NewMyRecordingFgm"))
                .add(R.id.vp_app, old).commitNow();
        return host.settle(2);
    }

    /** the points of a line the chart stand-in keeps */
    @SuppressWarnings("unchecked")
    static List<Object> line(LineChart chart, int index) throws Exception {
        // Reads the chart data's private dataSets list by reflection and picks a set by index,
        // then reads that set's private entries list.
        java.lang.reflect.Field sets = chart.getData().getClass().getDeclaredField("dataSets");
        sets.setAccessible(true);
        Object set = ((List<Object>) sets.get(chart.getData())).get(index);
        java.lang.reflect.Field entries = set.getClass().getDeclaredField("entries");
        entries.setAccessible(true);
        return (List<Object>) entries.get(set);
    }

    static float lastY(LineChart chart, int index) throws Exception {
        List<Object> points = line(chart, index);
        // The y field is looked up on the first point's class and read from the last point, which
        // assumes every point shares that class.
        java.lang.reflect.Field y = points.get(0).getClass().getDeclaredField("y");
        y.setAccessible(true);
        return y.getFloat(points.get(points.size() - 1));
    }

    @Test
    public void theOlderScreensRecordHoursOnTheRulersAndChartThemByWeekAndMonth() throws Exception {
        Host host = records("qq-record-4", "小枫");
        RecordManageFgm manage = (RecordManageFgm) Screens.fragment(host, "RecordManageFgm");
        show(host, new MyRecordingFgm(manage));
        android.view.ViewGroup week = (android.view.ViewGroup) Screens.view(host, "MyRecordingFgm", "week_calendar");
        // Clicks the week cell whose tag equals today's date, selecting the day the rulers will
        // save.
        for (int i = 0; i < week.getChildCount(); i++) if (today().equals(week.getChildAt(i).getTag())) week.getChildAt(i).performClick();
        host.settle(2);
        // an empty day: the rulers turn to 7, 8 and 2 hours (index 12 - hour) and the day is saved
        ((RulerView) Screens.view(host, "MyRecordingFgm", "ruler_depression")).smoothScrollToIndex(12 - 7, 0);
        ((RulerView) Screens.view(host, "MyRecordingFgm", "ruler_sleep")).smoothScrollToIndex(12 - 8, 0);
        ((RulerView) Screens.view(host, "MyRecordingFgm", "ruler_activity")).smoothScrollToIndex(12 - 2, 0);
        // Saving stores the three ruler values as depression_hour, sleep_hour and activity_hour on
        // the member's only record.
        host.click("btn_app_topbar_right_txt").settle(2);
        assertEquals("保存成功", toast());
        JSONObject saved = stored("qq-record-4").optJSONObject(0);
        assertEquals(7, saved.optInt("depression_hour"));
        assertEquals(8, saved.optInt("sleep_hour"));
        assertEquals(2, saved.optInt("activity_hour"));

        show(host, new MyRecordWeekFgm(manage));
        MyRecordWeekFgm weekly = (MyRecordWeekFgm) Screens.fragment(host, "MyRecordWeekFgm");
        // The week chart has seven points, and its last one holds today's saved hours.
        assertEquals(7, line(weekly.feelingChart, 0).size());
        assertEquals(7f, lastY(weekly.feelingChart, 0), 0);
        assertEquals(8f, lastY(weekly.sleepChart, 0), 0);
        assertEquals(2f, lastY(weekly.activityChart, 0), 0);

        show(host, new RecordMonthFgm(manage));
        LineChart monthly = ((RecordMonthFgm) Screens.fragment(host, "RecordMonthFgm")).mChart;
        // The month chart's first line is asserted to hold 31 points. Its data sets 0, 1 and 2 end
        // with the saved depression, sleep and activity hours.
        assertEquals(31, line(monthly, 0).size());
        assertEquals(7f, lastY(monthly, 0), 0);
        assertEquals(8f, lastY(monthly, 1), 0);
        assertEquals(2f, lastY(monthly, 2), 0);
    }
}
