/*
 * Shows one row per day over a date range and fills each row with the feeling recorded that day.
 * On setup the range is the last 30 days up to today. Picking a year and month switches it to
 * every day of that month. Both paths rebuild dayRecords and set monthStart and monthEnd before
 * loadRecords. loadRecords sends that range, merges the returned feelings into the rows by their
 * "time" string, and refills the list.
 */
package com.valnefen.depression.fragment.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.maker.ExecuteMaker
import cn.qqtheme.framework.picker.DatePicker.OnYearMonthPickListener
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import data.JsonCache
import bind.convert.DateUtils
import entities.NotifyUpdateEntity
import net.NetResponse
import org.json.JSONObject
import uicontrols.DatePicker
import utils.ResourceUtils
import view.CRecyclerView
import view.CTextView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

@SuppressLint("ValidFragment")
class NewRecordMonthFgm(private val fgm: BaseFragment) : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.tv_select_time)
    lateinit var timeText: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.rv_record)
    lateinit var recordView: CRecyclerView

    /**
     * Set up in initView to allow picks from one year back up to now.
     */
    lateinit var timePicker: DatePicker
    /**
     * Assigned only by showMonth.
     */
    lateinit var firstOfMonth: Date

    /**
     * monthStart and monthEnd are sent as "from" and "to" in yyyy-MM-dd; monthEnd is one day past
     * the last row (tomorrow, or the first of the next month).
     */
    lateinit var monthStart: String
    lateinit var monthEnd: String
    /**
     * One JSONObject per listed day, oldest first, each with a yyyy-MM-dd "time" that loadRecords
     * matches against record dates.
     */
    var dayRecords = ArrayList<JSONObject>()
        private set
    /**
     * Number of days back in the default range; showMonth overwrites it with the picked month's
     * length.
     */
    private var dayCount = 30

    /**
     * dayRecords must already be built, because results are only merged into existing rows and
     * never add new ones.
     */
    private fun loadRecords() {
        val bind = ExecuteMaker()
        bind.setPostName(getString(R.string.api_record_list))
        bind.putParam("consumerid",UserEntity.getLoginUserEntity().consumerId)
        bind.putParam("from",monthStart)
        bind.putParam("to",monthEnd)
        bind.setListener(object : LoadingCallback(fgm) {
            override fun onSuccess(result: NetResponse) {
                super.onSuccess(result)
                val feelings = HashMap<String, JSONObject?>()
                if (result.list != null) {
                    for (json in result.list!!) {
                        // Records are keyed by record_time reformatted to yyyy-MM-dd to match the
                        // row strings; if two records share a day, the later one wins.
                        val feeling = JsonCache.instance.getByPath(null, json)
                        feelings[DateUtils.reformat("yyyy-MM-dd", feeling.optString("record_time"))] =
                            feeling.optJSONObject("feeling")
                    }
                }

                // i follows the loop position, so dayRecords[i] is the row being read.
                var i = 0
                for (json in dayRecords) {
                    val date = json.optString("time")
                    if (feelings.containsKey(date)) {
                        dayRecords[i].put("feeling", feelings[date])
                    }
                    i++
                }

                // Clears before filling so rows are not appended to the old list, then scrolls to
                // the last row, the newest day.
                recordView.recyclerBinder?.adapter?.clear()
                recordView.recyclerBinder.fill(dayRecords)
                recordView.smoothScrollToPosition(recordView.recyclerBinder.adapter.size()-1)
            }
        })
        bind.execute()
    }

    /**
     * Builds 31 rows: monthStart at 30 days ago, then i = 1 gives 29 days ago up to i = 30, which
     * gives today.
     */
    private fun loadDefaultRange() {
        monthStart = DateUtils.formatDaysAgo(dayCount,"yyyy-MM-dd")
        monthEnd = DateUtils.formatDaysFromNow(1,"yyyy-MM-dd")

        timeText.text = DateUtils.formatSafe("yyyy年 MM月",DateUtils.now())
        dayRecords = ArrayList()
        val item = JSONObject()
        item.put("time",monthStart)
        dayRecords.add(item)
        for(i in 1 .. dayCount){
            val other = JSONObject()
            other.put("time",DateUtils.formatDaysAgo(dayCount-i,"yyyy-MM-dd"))
            dayRecords.add(other)
        }

        loadRecords()
    }

    /**
     * For a 30-day month, dayCount becomes 30: the first row is monthStart and i = 2..30 adds
     * 1..29 days, ending on the 30th.
     */
    private fun showMonth(date: Calendar) {
        timeText.text = getString(
            R.string.str_app_text20037, date[Calendar.YEAR],
            date[Calendar.MONTH] + 1
        )
        //获取选中月的第一天
        firstOfMonth = DateUtils.addMonthsToFirstDay(date,0)

        monthStart = DateUtils.formatSafe("yyyy-MM-dd",firstOfMonth)
        // The one-month shift is given a clone, so date itself is not passed to that call.
        monthEnd = DateUtils.formatSafe("yyyy-MM-dd", DateUtils.addMonthsToFirstDay(date.clone() as Calendar,1))
        //1、生成选中月的全部日期
        dayRecords = ArrayList()
        dayCount = DateUtils.lastDayOfMonth(date)
        val item = JSONObject()
        item.put("time",monthStart)
        dayRecords.add(item)
        for(i in 2 .. dayCount){
            val other = JSONObject()
            other.put("time",DateUtils.reformat("yyyy-MM-dd",DateUtils.addDaysToString(monthStart,i-1)))
            dayRecords.add(other)
        }

        loadRecords()
    }

    /**
     * Limits picks to between one year ago and now, then loads the default range.
     */
    override fun initView() {
        super.initView()
        timePicker = DatePicker.build(activity)
            .setThemeColor(ResourceUtils.getColorFromContext(activity, R.color.app_theme))
        timePicker.setEndDate(Calendar.getInstance())
        timePicker.setSelectType(DatePicker.SelectType.Date)
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -1)
        timePicker.setStartDate(calendar)

        loadDefaultRange()
    }

    /**
     * The annotation registers the date row, whose taps arrive in onViewClick; the layout is set
     * before super.onCreate, so it is in place when the base creation runs.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_recording_date])
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_recording_month)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Reloads the current range into the current rows; other tags are ignored, and
            // exceptions go to handleException.
            when(notifyUpdateEntity.notifyTag){
                "notify_refresh_on_resume" -> {
                    loadRecords()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        if(view?.id == R.id.lyo_recording_date){
            timePicker.show(object : OnYearMonthPickListener {
                override fun onDatePicked(year: String?, month: String?) {
                    // The picked year and month become the first of that month, from which
                    // showMonth rebuilds the rows and reloads.
                    val timeString = "$year-$month-01"
                    val calendar = Calendar.getInstance()
                    calendar.time = DateUtils.parseDate(timeString)
                    showMonth(calendar)
                }
            })
        }
    }
}
