/*
 * Lets the user pick a day on a week calendar, see that day's depression, sleep and activity hours
 * on three rulers, and save values for a day that has none. Picking a date calls loadDayRecord,
 * which scrolls the rulers to the stored hours and locks them. Only when the response list is
 * empty does it unlock the rulers and show a save button borrowed from the host fragment's top
 * bar. Ruler selections are kept as label strings, and onViewClick posts them with the selected
 * date, then either finishes or locks the rulers at the saved values.
 */
package com.valnefen.depression.fragment.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.view.RulerView
import com.valnefen.depression.view.WeekCalendar
import data.JsonCache
import bind.convert.DateUtils
import entities.NotifyUpdateEntity
import java.util.Date
import net.NetResponse
import utils.ResourceUtils

/**
 * 新增记录
 */
@SuppressLint("ValidFragment")
class MyRecordingFgm : BaseFragment {

    constructor() {}

    constructor(fgm: BaseFragment) {
        requestHost = fgm
    }

    /**
     * Holds "0" through "24", 25 labels shared by all three rulers, so any selected label parses
     * with toInt after a save.
     */
    private val hourLabels = ArrayList<String>()

    /**
     * 选择的日期
     */
    lateinit var selectedDate: Date

    /**
     * true为保存完成后就退出　　false为保存完成后则重置界面
     */
    var finishAfterSave: Boolean = false
        private set


    /**
     * The host whose top-bar right text view becomes this page's save button; it also receives the
     * loading callbacks.
     */
    private lateinit var requestHost: BaseFragment

    @ViewAnnotation.FindAnnotation(id = R.id.week_calendar, click = true)
    private var weekCalendar: WeekCalendar? = null

    @ViewAnnotation.FindAnnotation(id = R.id.ruler_depression)
    var depressionRuler: RulerView? = null
        private set
    @ViewAnnotation.FindAnnotation(id = R.id.ruler_sleep)
    var sleepRuler: RulerView? = null
        private set
    @ViewAnnotation.FindAnnotation(id = R.id.ruler_activity)
    var activityRuler: RulerView? = null
        private set

    /**
     * These three fields hold the last label chosen on each ruler. They are lateinit, so each
     * ruler must report a selection before a save reads them.
     */
    lateinit var depressionHour: String

    lateinit var sleepHour: String

    lateinit var activityHour: String

    /**
     * 重新加载指定日期的记录
     */
    private fun loadDayRecord(day: Date) {
        // The save button is hidden first, so it stays hidden for a day that already has a record.
        rightTextView.visibility = View.GONE

        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_record_list))
        maker.putParam("consumerid", UserEntity.getLoginUserEntity().consumerId)
        maker.putParam("from", DateUtils.formatSafe("yyyy-MM-dd", day))
        // The request covers a one-day window, from the selected day up to the next day.
        maker.putParam("to", DateUtils.reformat("yyyy-MM-dd", DateUtils.addDaysFormatted(day, 1)))
        maker.setListener(object : LoadingCallback(requestHost) {
            override fun onSuccess(response: NetResponse) {
                super.onSuccess(response)
                // optInt returns 0 for a missing field, so an empty day scrolls each ruler to the
                // 0-hour position.
                val result = JsonCache.instance.getByPath(null, response.data)
                scrollRuler(depressionRuler, result.optInt("depression_hour"))
                scrollRuler(sleepRuler, result.optInt("sleep_hour"))
                scrollRuler(activityRuler, result.optInt("activity_hour"))
                // An empty list means the day has no record yet. Only then are editing and saving
                // allowed; a day with a record stays read-only.
                if (response.list.isEmpty()) {
                    setSaveEnabled(true)
                    rightTextView.visibility = View.VISIBLE
                    enableRulerTouch()
                }
            }
        })
        maker.execute()
    }

    /**
     * 保存状态切换，当前为空实现
     */
    fun setSaveEnabled(flag: Boolean) {

    }

    /**
     * 可以选择
     */
    private fun enableRulerTouch() {
        depressionRuler?.setEnableTouch(true)
        sleepRuler?.setEnableTouch(true)
        activityRuler?.setEnableTouch(true)
    }

    private fun scrollRuler(rulerView: RulerView?, hour: Int) {
        rulerView?.setEnableTouch(false)
        // Touch is turned off before the scroll. The target index is 12 - hour: 0 hours gives
        // index 12, and 8 hours gives index 4.
        rulerView?.smoothScrollToIndex(12 - hour, 300)
    }

    override fun initView() {
        super.initView()

        for (index in 0..24) {
            hourLabels.add((index).toString() + "")
        }
        // selectedDate is set only here, so reloading and saving depend on a date having been
        // clicked first.
        weekCalendar?.setOnDateClickListener(object : WeekCalendar.OnDateClickListener {
            override fun onDateClick(date: String) {
                selectedDate = DateUtils.parseDate(date)
                loadDayRecord(selectedDate)
            }
        })
        depressionRuler?.setLabels(hourLabels, object : RulerView.OnLabelSelectedListener {
            override fun onLabelSelected(label: String) {
                depressionHour = label
            }
        })
        sleepRuler?.setLabels(hourLabels, object : RulerView.OnLabelSelectedListener {
            override fun onLabelSelected(label: String?) {
                sleepHour = label!!
            }
        })
        activityRuler?.setLabels(hourLabels, object : RulerView.OnLabelSelectedListener {
            override fun onLabelSelected(label: String?) {
                activityHour = label!!
            }
        })

        // The host's top-bar text view is reused as this page's save button and stays hidden until
        // loadDayRecord finds an empty day.
        val topBar = requestHost.rightTextView
        rightTextView = topBar
        rightTextView.visibility = View.GONE
        rightTextView.text = resources.getString(R.string.str_app_save)
        rightTextView.setTextColor(ResourceUtils.getColorById(R.color.app_theme))
        rightTextView.setOnClickListener(clickListener)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_recording)

        super.onCreate(savedInstanceState)
    }

    /**
     * 刷新
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A create notification reloads the selected day; if that day now has a record, the
            // rulers stay locked. An exception, including one from an unset selectedDate, goes to
            // handleException.
            if (notifyUpdateEntity.notifyTag == "notify_create") {
                loadDayRecord(selectedDate)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }


    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        // Only the view with the top-bar right text id starts a save; other clicks get only the
        // base handling.
        if (view?.id == R.id.btn_app_topbar_right_txt) {
            val maker = ExecuteMaker()
            maker.setPostName(getString(R.string.api_record_create))
            maker.putParam("consumerid", UserEntity.getLoginUserEntity().consumerId)
            maker.putParam("record_time", DateUtils.formatSafe("yyyy-MM-dd", selectedDate))
            // Hours are sent as the chosen label strings, for example "7".
            maker.putParam("depression_hour", depressionHour)
            maker.putParam("sleep_hour", sleepHour)
            maker.putParam("activity_hour", activityHour)
            maker.setListener(object : LoadingCallback(requestHost) {
                override fun onSuccess(response: NetResponse?) {
                    super.onSuccess(response)
                    rightTextView.visibility = View.GONE
                    showWarningRes(R.string.str_app_text20035)
                    setSaveEnabled(false)
                    if (finishAfterSave) {
                        finish()
                    } else {
                        // Locks each ruler at the value just saved, using the same 12 - hour
                        // index.
                        scrollRuler(depressionRuler, depressionHour.toInt())
                        scrollRuler(sleepRuler, sleepHour.toInt())
                        scrollRuler(activityRuler, activityHour.toInt())
                    }
                }
            })
            maker.execute()
        }
    }
}
