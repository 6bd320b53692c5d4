/*
 * Draws three line charts of daily depression, sleep and activity hours for the last seven days,
 * all from one record-list request. initView finds and styles the charts, builds the seven date
 * keys in weekDays, and then calls loadWeekRecords. Its success callback matches each returned
 * record to a day by its record_time date, gives each day an x position from 0 to 6, and passes
 * the three point lists to fillLineChart. The x axis formatter maps the same positions back to
 * dates counted from today, so weekDays and the x positions must stay in the same order.
 */
package com.valnefen.depression.fragment.my

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import annotations.ViewAnnotation
import bind.maker.ExecuteMaker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import data.JsonCache
import bind.convert.DateUtils
import net.NetResponse
import org.json.JSONObject
import utils.ResourceUtils
import view.CLinearLayout

/**
 * 周报记录
 */
@SuppressLint("ValidFragment")
class MyRecordWeekFgm : BaseFragment {

    /**
     * The no-argument form makes this fragment the host for its own loading callbacks. If today is
     * day D, the request covers D-6 up to D+1.
     */
    constructor() {
        requestHost = this
        startDate = DateUtils.formatDaysAgo(6, "yyyy-MM-dd")
        endDate = DateUtils.formatDaysFromNow(1, "yyyy-MM-dd")
    }

    /** the last seven days, as the x axis labels them; "to" is the day after today */
    constructor(fgm: BaseFragment) {
        requestHost = fgm
        startDate = DateUtils.formatDaysAgo(6, "yyyy-MM-dd")
        endDate = DateUtils.formatDaysFromNow(1, "yyyy-MM-dd")
    }

    /**
     * The fragment passed to each LoadingCallback; both constructors set it before any request can
     * be made.
     */
    private lateinit var requestHost: BaseFragment

    private lateinit var startDate: String
    private lateinit var endDate: String



    /**
     * 情绪　chart
     */
    @ViewAnnotation.FindAnnotation(id = R.id.chart_feeling)
    lateinit var feelingContainer: CLinearLayout

    /**
     * 睡眠　chart
     */
    @ViewAnnotation.FindAnnotation(id = R.id.chart_sleep)
    lateinit var sleepContainer: CLinearLayout



    @ViewAnnotation.FindAnnotation(id = R.id.chart_activity)
    lateinit var activityContainer: CLinearLayout

    lateinit var feelingChart: LineChart
    lateinit var sleepChart: LineChart
    lateinit var activityChart: LineChart

    /**
     * 一周的日期列表
     */
    val weekDays = ArrayList<String>()


    /**
     * 获取一周的数据
     */
    private fun loadWeekRecords() {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_record_list))
        maker.putParam("consumerid", UserEntity.getLoginUserEntity().consumerId)
        maker.putParam("from", startDate)
        maker.putParam("to", endDate)
        maker.setListener(object : LoadingCallback(requestHost) {
            override fun onSuccess(response: NetResponse) {
                super.onSuccess(response)
                // index counts only the days that are plotted and is the x position of each day's
                // three entries; it moves forward once per day.
                var index = 0
                val map = HashMap<String, JSONObject>()
                for (json in response.list ?: ArrayList<JSONObject>()) {
                    val data = JsonCache.instance.getByPath(null, json)
                    // If two records fall on the same date, the one later in the list replaces the
                    // earlier one.
                    map[DateUtils.reformat("yyyy-MM-dd", data.optString("record_time"))] = data
                }

                val feelingList = ArrayList<Entry>()
                val sleepList = ArrayList<Entry>()
                val activityList = ArrayList<Entry>()

                loop@ for (day in weekDays) {
                    // Days after now are left off the lines rather than drawn as zero.
                    if (DateUtils.isAfterNow(day)) {
                        break@loop
                    }
                    var depressionHour = 0f
                    var sleepHour = 0f
                    var activityHour = 0f
                    // A day with no record is plotted as 0 on all three charts. A record that
                    // lacks one of the fields gives NaN from optDouble, not 0.
                    if (map.containsKey(day)) {
                        depressionHour = map[day]!!.optDouble("depression_hour").toFloat()
                        sleepHour = map[day]!!.optDouble("sleep_hour").toFloat()
                        activityHour = map[day]!!.optDouble("activity_hour").toFloat()
                    }
                    feelingList.add(Entry(index.toFloat(), depressionHour))
                    sleepList.add(Entry(index.toFloat(), sleepHour))
                    activityList.add(Entry(index.toFloat(), activityHour))
                    index++
                }

                // Each call replaces that chart's data, so running the load again redraws the
                // chart rather than adding to it.
                fillLineChart(feelingList, ResourceUtils.getColorById(R.color.app_a1cee7), feelingChart)
                fillLineChart(sleepList, ResourceUtils.getColorById(R.color.app_bee0a5), sleepChart)
                fillLineChart(activityList, ResourceUtils.getColorById(R.color.app_ea6f5a), activityChart)

            }
        })
        maker.execute()
    }

    /**
     * 对LineChart设置统一的样式
     */
    private fun styleChart(lineChart: LineChart) {
        val description = lineChart.description
        description.isEnabled = false

        //不绘制边框
        lineChart.setDrawBorders(false)

        //Legend图例
        val legend = lineChart.legend
        legend.isEnabled = false
        //只需要Left纵坐标轴，去除Right
        val rightAxisLineRect = lineChart.axisRight
        rightAxisLineRect.isEnabled = false

        //禁止缩放
        lineChart.setDoubleTapToZoomEnabled(false)


        val leftAxis = lineChart.axisLeft

        val gridColor = Color.WHITE
        leftAxis.setGridColor(gridColor)
        leftAxis.setAxisLineColor(Color.TRANSPARENT)
        leftAxis.textColor = ResourceUtils.getColorById(R.color.app_96)
        //Y轴数值范围
        leftAxis.setAxisMinimum(0f)
        // The left axis is fixed at 0 to 24, a full day in hours, so all three charts share one
        // scale whatever the values.
        leftAxis.setAxisMaximum(24.0f)
        lineChart.axisLeft.setDrawGridLines(false)
        lineChart.axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

        val xAxis = lineChart.xAxis

        xAxis.setDrawGridLines(false)
        xAxis.textColor = Color.GRAY
        // The axis spans -1.2 to 6 while the points sit at 0..6. For any tick outside that range,
        // such as -1, the formatter below returns an empty label.
        xAxis.setAxisMinimum(-1.2f)
        xAxis.setAxisMaximum(6f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)


        lineChart.axisLeft.setTextSize(12f)

        // x轴显示 0..6 对应的日期，超出范围显示空
        xAxis.setValueFormatter(object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (value >= 0 && value <= 6) {
                    // Position 6 gives 0 days ago (today) and position 0 gives six days ago, which
                    // matches weekDays[0] = startDate. toInt() truncates, so a tick at 2.5 gets
                    // the label of position 2.
                    DateUtils.formatDaysAgo(6 - value.toInt(), "MM/dd")
                } else {
                    ""
                }
            }
        })


    }


    /**
     * 绘制点
     */
    private fun fillLineChart(pointList: ArrayList<Entry>, lineColor: Int, lineChart: LineChart) {
        //设置线段和数据点

        val lineDataSet = LineDataSet(pointList, "")
        lineDataSet.setColor(lineColor)//颜色
        lineDataSet.setDrawFilled(false)//是否填充
        lineDataSet.setDrawCircles(false)//是否显示原点
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER//设置线条样式
        lineDataSet.setLineWidth(2f)//设置曲线宽度
        lineDataSet.setDrawValues(false)//是否显示数值


        //将数据插入
        val data = LineData(lineDataSet)
        lineChart.data = data
        //设置动画效果
        lineChart.animateX(300)

    }


    override fun initView() {
        super.initView()
        // Each container holds its chart under the same child id, so each lookup is scoped to its
        // own container.
        feelingChart = feelingContainer.findViewById(R.id.lyo_cell_chart)
        sleepChart = sleepContainer.findViewById(R.id.lyo_cell_chart)
        activityChart = activityContainer.findViewById(R.id.lyo_cell_chart)

        styleChart(feelingChart)
        styleChart(sleepChart)
        styleChart(activityChart)

        // startDate plus 1 to 6 days gives seven entries, ending on today.
        weekDays.add(startDate)
        for (days in 1..6) {
            weekDays.add(DateUtils.reformat("yyyy-MM-dd", DateUtils.addDaysToString(startDate, days)))
        }

        // This must run after weekDays is filled, because the success callback loops over it.
        loadWeekRecords()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout id is set before super.onCreate, the same order every fragment here uses.
        setContentView(R.layout.lyo_recording_week)
        super.onCreate(savedInstanceState)
    }
}
