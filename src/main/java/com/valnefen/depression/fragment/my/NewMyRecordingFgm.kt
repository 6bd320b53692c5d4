/*
 * Records a day's mood on seven rating bars for a date picked on a week calendar. It lives inside
 * a host fragment and takes over that host's top-bar right text as its save button. Picking a date
 * loads that day's record. If a feeling is found, its scores fill the bars; if not, the day is
 * marked pending and the bars are enabled and cleared. Saving posts the truncated ratings as a
 * JSON "feeling" object together with the date. A "notify_create" update reloads the stored date.
 * Every network callback uses the host fragment for its loading state.
 */
package com.valnefen.depression.fragment.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.convert.DateUtils
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.common.WebViewFgm
import com.valnefen.depression.view.WeekCalendar
import data.JsonCache
import entities.NotifyUpdateEntity
import net.NetResponse
import org.json.JSONObject
import utils.ResourceUtils
import view.CRatingBar
import java.util.Date

/**
 * fgm is the host fragment. Its rightTextView becomes this screen's save button, and it backs
 * every LoadingCallback here.
 */
@SuppressLint("ValidFragment")
class NewMyRecordingFgm(private val fgm: BaseFragment) : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.week_calendar, click = true)
    private var weekCalendar: WeekCalendar? = null

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood1)
    var moodBar1: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood2)
    var moodBar2: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood3)
    var moodBar3: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood4)
    var moodBar4: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood5)
    var moodBar5: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood6)
    var moodBar6: CRatingBar? = null
        private set

    @ViewAnnotation.FindAnnotation(id = R.id.rb_mood7)
    var moodBar7: CRatingBar? = null
        private set

    /**
     * Set true when a loaded day has no feeling, and false after a successful save. Outside this
     * class it is read only through hasPendingRecord.
     */
    private var isRecordingPending = false
    /**
     * Starts at the current time and changes on calendar clicks. It is the record_time sent on
     * save and the start of each load range.
     */
    private var date: Date = DateUtils.now()
    /**
     * When true, a successful save closes this fragment. It defaults to false, so the screen stays
     * open after saving.
     */
    private var isFinishOnSave = false

    fun getDate(): Date {
        return this.date
    }

    fun setDate(date: Date) {
        this.date = date
    }

    fun hasPendingRecord(): Boolean {
        return this.isRecordingPending
    }

    fun setHasPendingRecord(pendingRecord: Boolean) {
        this.isRecordingPending = pendingRecord
    }

    fun shouldFinishOnSave(): Boolean {
        return this.isFinishOnSave
    }

    fun setFinishOnSave(finishOnSave: Boolean) {
        this.isFinishOnSave = finishOnSave
    }

    /**
     * Enabling also clears all ratings to 0, so an unrecorded day starts blank. Disabling leaves
     * the current ratings in place.
     */
    fun setMoodBarsEnabled(enabled: Boolean) {
        moodBar1?.isEnabled = enabled
        moodBar2?.isEnabled = enabled
        moodBar3?.isEnabled = enabled
        moodBar4?.isEnabled = enabled
        moodBar5?.isEnabled = enabled
        moodBar6?.isEnabled = enabled
        moodBar7?.isEnabled = enabled
        if (enabled) {
            moodBar1?.rating = 0f
            moodBar2?.rating = 0f
            moodBar3?.rating = 0f
            moodBar4?.rating = 0f
            moodBar5?.rating = 0f
            moodBar6?.rating = 0f
            moodBar7?.rating = 0f
        }
    }

    override fun initView() {
        super.initView()
        weekCalendar?.setOnDateClickListener(object : WeekCalendar.OnDateClickListener {
            override fun onDateClick(selectedDate: String) {
                // The parsed date is stored before loading, so a later save uses the same day that
                // was shown.
                setDate(DateUtils.parseDate(selectedDate))
                loadRecords(getDate())
            }
        })
        // The host's text view replaces this fragment's own. Its clicks go through clickListener
        // into onViewClick below.
        this.rightTextView = fgm.rightTextView
        this.rightTextView.visibility = View.VISIBLE
        rightTextView.text = getString(R.string.str_app_save)
        this.rightTextView.setTextColor(ResourceUtils.getColorById(R.color.app_theme))
        this.rightTextView.setOnClickListener(clickListener)
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_test_link])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_recording)
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.tv_test_link -> {
                // The web page is not opened while isBusy() is true.
                if (this.isBusy()) {
                    return
                }
                val fgm = WebViewFgm()
                fgm.setUrl(getString(R.string.str_app_test_link))
                startFragment2(fgm)
            }
            R.id.btn_app_topbar_right_txt -> {
                // Nothing is sent when every bar truncates to 0; for example, seven ratings of 0.5
                // each still block the save. A bar that is null makes its comparison false, so the
                // save goes ahead.
                if (moodBar1?.rating?.toInt() == 0
                    && moodBar2?.rating?.toInt() == 0
                    && moodBar3?.rating?.toInt() == 0
                    && moodBar4?.rating?.toInt() == 0
                    && moodBar5?.rating?.toInt() == 0
                    && moodBar6?.rating?.toInt() == 0
                    && moodBar7?.rating?.toInt() == 0) {
                    return
                }

                val maker = ExecuteMaker()
                maker.setPostName(getString(R.string.api_record_create))
                maker.putParam("consumerid", UserEntity.getLoginUserEntity().consumerId)
                maker.putParam("record_time", DateUtils.formatSafe("yyyy-MM-dd", this.date))
                maker.putParam("feeling", buildFeelingJson())
                // The callback is tied to the host. On success it clears the pending flag and
                // finishes only when isFinishOnSave is set.
                maker.setListener(object : LoadingCallback(this.fgm){
                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        showWarningRes(R.string.str_app_text20035)
                        setHasPendingRecord(false)
                        if (isFinishOnSave) {
                            finish()
                        }
                    }
                })
                maker.execute()
            }
        }
    }

    override fun onNotifyUpdate(entity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(entity)
            // Only the "notify_create" tag reloads the current date; other tags get base handling
            // only. Any exception from either step goes to handleException instead of propagating.
            when (entity.getNotifyTag()){
                "notify_create" -> {
                    loadRecords(date)
                }
            }
        }
        catch (e: Exception) {
            handleException(e)
        }
    }

    private fun buildFeelingJson(): JSONObject {
        // The JSON is built as text and then parsed. Each value is a rating truncated to Int. A
        // null bar appends the text null, which JSONObject reads as JSONObject.NULL.
        val sb = StringBuilder()
        sb.append("{\"mood1\":").append(moodBar1?.rating?.toInt())
        sb.append(",\"mood2\":").append(moodBar2?.rating?.toInt())
        sb.append(",\"mood3\":").append(moodBar3?.rating?.toInt())
        sb.append(",\"mood4\":").append(moodBar4?.rating?.toInt())
        sb.append(",\"mood5\":").append(moodBar5?.rating?.toInt())
        sb.append(",\"mood6\":").append(moodBar6?.rating?.toInt())
        sb.append(",\"mood6\":").append(moodBar6?.rating?.toInt())
        sb.append(",\"mood7\":").append(moodBar7?.rating?.toInt())
        sb.append("}")
        return JSONObject(sb.toString())
    }

    private fun loadRecords(date: Date){
        val maker = ExecuteMaker()
        // Queries the record list over one day: "from" is the date itself and "to" is the next
        // day, both in yyyy-MM-dd form.
        maker.setPostName(getString(R.string.api_record_list))
        maker.putParam("consumerid", UserEntity.getLoginUserEntity().consumerId)
        maker.putParam("from", DateUtils.formatSafe("yyyy-MM-dd", date))
        maker.putParam("to", DateUtils.reformat("yyyy-MM-dd", DateUtils.addDaysFormatted(date, 1)))
        maker.setListener(object : LoadingCallback(fgm){
            override fun onSuccess(response: NetResponse) {
                super.onSuccess(response)
                // The response data is looked up with a null path. A missing result, or one
                // without a "feeling" key, is treated as an unrecorded day.
                val feeling = JsonCache.instance.getByPath(null, response.data)
                if (feeling != null && feeling.has("feeling")) {
                    applyFeeling(feeling.optJSONObject("feeling"))
                } else {
                    setHasPendingRecord(true)
                    setMoodBarsEnabled(true)
                }
            }
        })
        maker.execute()
    }

    private fun applyFeeling(json: JSONObject) {
        // optInt gives 0 for a missing key, so a record without a given mood shows that bar empty.
        moodBar1?.rating = json.optInt("mood1").toFloat()
        moodBar2?.rating = json.optInt("mood2").toFloat()
        moodBar3?.rating = json.optInt("mood3").toFloat()
        moodBar4?.rating = json.optInt("mood4").toFloat()
        moodBar5?.rating = json.optInt("mood5").toFloat()
        moodBar6?.rating = json.optInt("mood6").toFloat()
        moodBar7?.rating = json.optInt("mood7").toFloat()
    }
}
