/*
 * Shows a two-page intro with no invite tab and no plan picker; its go button leads to
 * LoginActivity. initPages clears the "first" preference and builds the pager, and page changes
 * toggle the go view and the back text. The notify_pay update request and the invite request both
 * pass through handleResponse, which caches the returned user, restores the login and then opens
 * IndexActivity or restarts this fragment. planType is never reassigned here, so any order built
 * in onViewClick uses the 33 defaults.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation
import bind.convert.DateUtils
import bind.maker.ExecuteMaker
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.activity.IndexActivity
import com.valnefen.depression.activity.LoginActivity
import com.valnefen.depression.adapter.GuideViewPagerAdapter
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.util.SocialRequestHelper
import com.soltetia.WxApiHolder
import data.JsonCache
import entities.NotifyUpdateEntity
import java.util.ArrayList
import net.NetResponse
import obj.CApplication
import org.json.JSONObject
import utils.AppUtils
import utils.PreferenceUtils
import utils.ViewUtil
import view.CViewPager

/**
 * The annotated views are bound from lyo_app_guide2, and taps on the click-enabled ones reach
 * onViewClick.
 */
class GuideFragment2 : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_viewpager)
    private val viewPager: CViewPager? = null

    @ViewAnnotation.FindAnnotation(id = R.id.tv_guide_go, click = true)
    private val goView: View? = null

    @ViewAnnotation.FindAnnotation(id = R.id.tv_guide_back, click = true)
    private val backText: TextView? = null

    @ViewAnnotation.FindAnnotation(id = R.id.spring_dots_indicator)
    private val dotsIndicator: SpringDotsIndicator? = null
    private var pagerAdapter: GuideViewPagerAdapter? = null
    private var guidePages: ArrayList<View?>? = null

    /**
     * Never assigned in this class, so it stays null.
     */
    private var inviteLayout: View? = null
    private var inviteInput: EditText? = null

    private var planType = 33

    /**
     * 初始化页面
     */
    private fun initPages() {
        // The "first" preference is set to false on every call, before any page is built.
        PreferenceUtils.putBoolean2("first", false)
        guidePages = ArrayList<View?>()
        // number 1
        if (guidePages != null) guidePages!!.add(ViewUtil.inflate(R.layout.lyo_guide3, null))
        // number 2
        if (guidePages != null) guidePages!!.add(ViewUtil.inflate(R.layout.lyo_guide2, null))
        // The adapter gets two pages in this order: lyo_guide3, then lyo_guide2.
        pagerAdapter = GuideViewPagerAdapter(guidePages)
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 hides the go view and shows text 20202; page 1 shows the go view and text
            // 20203. A missing backText only skips the text update.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    if (goView != null) goView.visibility = View.INVISIBLE
                    if (backText == null) return
                    backText.text = getString(R.string.str_app_text20202)
                } else {
                    if (goView != null) goView.visibility = View.VISIBLE
                    if (backText == null) return
                    backText.text = getString(R.string.str_app_text20203)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The dots are bound only when both the pager and the indicator were found.
        if (viewPager != null && dotsIndicator != null) dotsIndicator.setViewPager(viewPager)
    }

    /**
     * 处理返回结果
     */
    private fun handleResponse(response: NetResponse?) {
        // If caching the parsed data or restoring the login fails, the method stops without
        // navigating.
        val result = JsonCache.instance.getByPath(null, response?.data)
        if (!JsonCache.instance.saveObject(result)) return
        if (!YApp.restoreLogin(JsonCache.getObjectId(result))) return
        val state = UserEntity.getLoginUser().optInt("state")
        // validity
        val validity = DateUtils.parseDate(
            UserEntity.getLoginUser().optString("validity")
        )
        // States 40 and 50, or a validity already past, restart GuideFragment2. Any other state
        // with a missing or current validity opens IndexActivity and closes the host.
        if (state != 40 && state != 50 && (validity == null || validity >= DateUtils.nowDateTime())) {
            AppUtils.startActivityByClass(IndexActivity::class.java)
            exitHostActivity()
        } else {
            startFragment(true, GuideFragment2())
        }
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_top_view_back])
    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView
        setContentView(R.layout.lyo_app_guide2)

        // initPages depends on the annotated fields, so it runs after super.onCreate.
        super.onCreate(savedInstanceState)

        try {
            // init UI
            initPages()

            // dispatch event
            sendNotifyUpdateThis("notify_create", null)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            // super
            super.onNotifyUpdate(notifyUpdateEntity)
            // Only "notify_pay" starts the consumer update; other tags stop after super.
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_pay" -> {
                    // On success the update response goes through handleResponse, the same path as
                    // an invite result.
                    val updateMaker = ExecuteMaker()
                    updateMaker.setPostName(getString(R.string.api_consumer_update))
                    val signature = ""
                    updateMaker.putParam("consumerid", UserEntity.getLoginUserID())
                    updateMaker.putParam("signature", signature)
                    updateMaker.setListener(object : LoadingCallback(this) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            handleResponse(response)
                        }
                    })
                    updateMaker.execute()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        // super
        super.onViewClick(v)
        // check id
        when (v.id) {
            R.id.tv_guide_back -> (CApplication.appContext as YApp).isEnabled()

            // Leaves the guide for LoginActivity and closes the host activity, so the guide is not
            // left behind it.
            R.id.tv_guide_go -> {
                AppUtils.startActivityByClass(LoginActivity::class.java)
                exitHostActivity()
            }

            R.id.tv_guide_pay -> {
                if (inviteLayout != null && inviteLayout!!.visibility == View.VISIBLE) {
                    val inviteMaker = ExecuteMaker()
                    inviteMaker.setPostName("api_invite_into")
                    val code = inviteInput?.text?.toString()
                    inviteMaker.putParam("invite_code", code)
                    inviteMaker.putParam("consumerid", UserEntity.getLoginUserID())
                    inviteMaker.setListener(object : LoadingCallback(this) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            handleResponse(response)
                        }
                    })
                    inviteMaker.execute()
                } else {
                    // planType keeps its initial 33 here, so the order always uses type 21, the
                    // 180 subject and amount 33.0.
                    var type = 21
                    var subject = "购买会员(180)"
                    when (planType) {
                        33 -> {}
                        66 -> {
                            type = 22
                            subject = "购买会员(365)"
                        }

                        99 -> {
                            type = 23
                            subject = "购买会员(长期)"
                        }
                    }
                    // create pay order
                    SocialRequestHelper.createPayOrder(
                        planType.toFloat(),
                        subject,
                        type,
                        object : LoadingCallback(this) {
                            override fun onStart() {
                                super.onStart()
                            }

                            override fun onFinish() {
                                super.onFinish()
                            }

                            // The credential object is read from the redirectUrl JSON and passed
                            // with the host activity to WxApiHolder.pay; a null response stops
                            // before parsing.
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                if (response == null) return
                                val jsonCredential = JSONObject(response.redirectUrl)
                                    .optJSONObject("credential")
                                WxApiHolder.pay(this@GuideFragment2.activity, jsonCredential)
                            }
                        })
                }
            }
        }
    }

}
