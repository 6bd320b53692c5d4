/*
 * Shows the logged-in user's daily depression, sleep and activity hours as three lines on one
 * chart, either for the last 31 days or for a calendar month picked by the user. initView
 * configures the chart and then calls initDateRange. Later picks from the date picker go through
 * setMonth. Both fill monthStart, monthEnd and dateList and then call loadRecords. loadRecords
 * fetches records for the from/to range and maps each date in dateList to an x index, so the
 * x-axis formatter, which counts days from monthStart, must see the same monthStart that built
 * dateList.
 */
package com.valnefen.depression.fragment.my

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.data.LineData
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import data.JsonCache
import bind.convert.DateUtils
import net.NetResponse
import org.json.JSONObject
import uicontrols.DatePicker
import utils.ResourceUtils
import view.CTextView
import java.util.Calendar
import java.util.Date

/***
 * 使用MPAndroidChart实现
 *
 */
@SuppressLint("ValidFragment")
class RecordMonthFgm : BaseFragment {


    /**
     * Passed to every LoadingCallback created by loadRecords, so that request's loading state is
     * bound to the given fragment rather than to this one.
     */
    private var parentFragment: BaseFragment
    lateinit var timePicker: DatePicker
    /**
     * Assigned only in setMonth. It stays uninitialised while the default rolling range from
     * initDateRange is shown.
     */
    lateinit var firstOfMonth: Date

    constructor(fgm: BaseFragment){
        parentFragment = fgm
    }

/**
 * Both are sent as the from/to request parameters. monthStart is also the day-zero anchor that the
 * x-axis formatter adds index days to.
 */
lateinit var monthStart:String; //  M月开始 日期
lateinit var monthEnd:String; // 该 M月结束 日期
/**
 * One yyyy-MM-dd string per chart point, where the list position becomes the Entry x value. Dates
 * that are not in this list are never plotted, even if the server returns them.
 */
var dateList:ArrayList<String> = arrayListOf()
   private fun initDateRange(){
        // The rolling window runs from 30 days ago to tomorrow, so records dated today still fall
        // before the exclusive end.
        monthStart = DateUtils.formatDaysAgo(30,"yyyy-MM-dd")
        monthEnd   = DateUtils.formatDaysFromNow(1,"yyyy-MM-dd") // "to" is exclusive: the day after today
        dateList = arrayListOf()
        dateList.add(monthStart)
        // With i from 1 to 30, the offsets run 29, 28, …, 0, so dateList ends with today and holds
        // 31 entries for indices 0 to 30, matching the x-axis maximum of 30.
        for (i in 1..30){
            dateList.add(DateUtils.formatDaysAgo(30-i,"yyyy-MM-dd"))
        }
        loadRecords()
    }




    private fun setMonth(calendar: Calendar){
        // Calendar.MONTH is zero-based, hence the +1 for the displayed month number.
        mTvTime.text = getString(R.string.str_app_text20037,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1)
        firstOfMonth = DateUtils.addMonthsToFirstDay(calendar,0)
        monthStart = DateUtils.formatSafe("yyyy-MM-dd",firstOfMonth)
        // The end bound is computed on a clone, so this call does not act on the same Calendar
        // instance that lastDayOfMonth reads two lines later.
        monthEnd = DateUtils.formatSafe("yyyy-MM-dd",DateUtils.addMonthsToFirstDay(calendar.clone() as Calendar,1))
        dateList = arrayListOf()
        dateList.add(DateUtils.formatSafe("yyyy-MM-dd",firstOfMonth))
        var days = DateUtils.lastDayOfMonth(calendar)
        // For a month whose lastDayOfMonth is 30, i runs from 2 to 30 and adds day offsets 1 to
        // 29, so together with the first day the list has 30 entries at indices 0 to 29.
        for (i in 2..days){
            dateList.add(DateUtils.reformat("yyyy-MM-dd",DateUtils.addDaysFormatted(firstOfMonth,i-1)))
        }
        loadRecords()
    }


    // 创建数据集
    private fun createLineDataSet( v:ArrayList<Entry>,color: Int): LineDataSet {
        // The empty label is never shown because setupChart disables the legend. Circles and
        // values are off, so each series draws as a plain 2-pixel line.
        val dataSet = LineDataSet(v, "")
        dataSet.setColor(color)
        dataSet.setDrawFilled(false)
        dataSet.setDrawCircles(false)
        dataSet.setLineWidth(2f)
        dataSet.setDrawValues(false)

        return dataSet
    }


    @ViewAnnotation.FindAnnotation(id = R.id.lyo_cell_chart)
    lateinit var mChart: LineChart


    /***
     * 1. 加载数据
     */
    private fun loadRecords(){
        // Each call posts a new request for the current monthStart/monthEnd. The chart is only
        // replaced in onSuccess, so until a response arrives the previous data stays on screen.
        val maker = bind.maker.ExecuteMaker()
        maker.setPostName(getString(R.string.api_record_list))
        val user = UserEntity.getLoginUserEntity()
        maker.putParam("consumerid",user.consumerId)
        maker.putParam("from",monthStart)
        maker.putParam("to",monthEnd)
        maker.setListener(object : LoadingCallback( parentFragment) {
            override fun onSuccess(response: NetResponse) {
                super.onSuccess(response)
                // Keyed by the record_time reformatted to yyyy-MM-dd. If two records share a day,
                // the later one in the response overwrites the earlier.
                val recordMap = HashMap<String,JSONObject>()
                val dataList = response.list
                dataList?.forEach {item->
                    val record = JsonCache.instance.getByPath(null,item)
                    val dateStr = DateUtils.reformat("yyyy-MM-dd",record.optString("record_time"))
                    recordMap[dateStr] = record
                }
                val depresionValues = ArrayList<Entry>()
                val sleepValues = ArrayList<Entry>()
                val activityValues = ArrayList<Entry>()
                for ((index, date) in dateList.withIndex()) {
                    // 晚于今天的日期不再统计
                    if (DateUtils.isAfterNow(date)){
                        break
                    }
                    var depresionHour = 0f
                    var sleepHour = 0f
                    var activityHour = 0f
                    if (recordMap.containsKey(date)){
                        // Days without a record plot 0. For a record missing one of these keys,
                        // org.json's optDouble yields NaN rather than 0.
                        depresionHour = recordMap[date]!!.optDouble("depression_hour").toFloat()
                        sleepHour = recordMap[date]!!.optDouble("sleep_hour").toFloat()
                        activityHour = recordMap[date]!!.optDouble("activity_hour").toFloat()
                    }
                    depresionValues.add(Entry(index.toFloat(),depresionHour))
                    sleepValues.add(Entry(index.toFloat(),sleepHour))
                    activityValues.add(Entry(index.toFloat(),activityHour))

                }
                // 设置数据
                val lineData = LineData(
                    createLineDataSet(depresionValues, ResourceUtils.getColorById(R.color.app_a1cee7)),
                    createLineDataSet(sleepValues, ResourceUtils.getColorById(R.color.app_bee0a5)),
                    createLineDataSet(activityValues,ResourceUtils.getColorById(R.color.app_ea6f5a))
                )
                // Dataset order is depression, sleep, activity, each with its own colour.
                // Assigning data replaces whatever range was plotted before.
                mChart.data = lineData

                // 动画效果
                mChart.animateX(1000)

            }
        })
        maker.execute()
    }

   /**
    * Called once from initView before the first load, so the axis limits and label formatter are
    * in place when data arrives.
    */
   private fun setupChart(chart:LineChart){
       chart.description.setEnabled(false)
       chart.setDrawBorders(false)
       chart.setDoubleTapToZoomEnabled(false)
       chart.legend.setEnabled(false)
       // 隐藏右轴（仅使用左轴）
       chart.axisRight.setEnabled(false)
        // The left axis is fixed from 0 to 24, so one day's hours fit without autoscaling and
        // different ranges stay comparable.
        chart.axisLeft.apply {
            setGridColor(-1)
            setAxisLineColor(0)
            // 最大值
            setAxisMaximum(24f)

            setTextColor(ResourceUtils.getColorById(R.color.app_96))
            setAxisMinimum(0f)
        }
       chart.axisLeft.setDrawGridLines(false)
       chart.axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

       chart.xAxis.setDrawGridLines(false)
       chart.xAxis.setTextColor(Color.GRAY)
       // The x range is fixed from -5.8 to 30 regardless of how many days dateList holds.
       // Positions below 0 get blank labels from the formatter below.
       chart.xAxis.setAxisMinimum(-5.8f)
       chart.xAxis.setAxisMaximum(30f)
       chart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
       chart.axisLeft.setTextSize(12f)
       chart.xAxis.setValueFormatter(object : IAxisValueFormatter {
           override fun getFormattedValue(value: Float, axis: com.github.mikephil.charting.components.AxisBase): String? {
                // Positions outside 0 to 30 get an empty label. For example, -3 yields "" and 5
                // yields monthStart plus 5 days.
                if (!(value >= 0 && value <= 30)){
                   return ""
               }
               // value.toInt() truncates, so a label position of 4.7 is shown as the date 4 days
               // after monthStart.
               return DateUtils.formatPlusDays(DateUtils.parseDate(monthStart),value.toInt(),"MM/dd")
           }
       })
    }


    /**
     * The ClickAnnotation on this method registers the date-selector row; its clicks reach
     * onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_recording_date])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_recording_month)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()


        // 初始化时间选择器
        timePicker = DatePicker.build(activity).apply {
            this.setThemeColor(ResourceUtils.getColorFromContext(activity, R.color.app_theme))
        }
        timePicker.setDate(Calendar.getInstance())

       // setupChart runs before initDateRange because initDateRange starts loadRecords, whose
       // callback writes into mChart.
       setupChart(mChart)
        initDateRange()
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        if (view?.id == R.id.lyo_recording_date){
            timePicker.show { year: String?, month: String? ->
                val pickerDate = "$year-$month-01"
                // The picker returns year and month as strings, so year Y and month M become
                // "Y-M-01". This is parsed to the first of that month and handed to setMonth,
                // which reloads the records.
                val pick = Calendar.getInstance().apply {
                    time = DateUtils.parseDate(pickerDate)
                }
                setMonth(pick)
            }
        }
    }

    @ViewAnnotation.FindAnnotation(id = R.id.tv_select_time)
    lateinit var mTvTime: CTextView
}
