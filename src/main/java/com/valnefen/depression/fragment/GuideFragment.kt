/*
 * Shows a three-page guide whose first page lets the user either enter an invite code or buy a
 * membership plan. initPages builds the pages and wires up the tab switching, page changes and
 * plan choice. onViewClick sends the pay button either to an invite request or to a payment order
 * that is paid through WxApiHolder. A "notify_pay" notification triggers a consumer update
 * request. Both the invite and update requests end in handleResponse, which caches the returned
 * user, restores the login and then opens IndexActivity or restarts this fragment. planType is
 * shared between the radio group listener and the pay click.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation
import bind.convert.DateUtils
import bind.maker.ExecuteMaker
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.activity.IndexActivity
import com.valnefen.depression.adapter.GuideViewPagerAdapter
import base.BaseActivity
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
import utils.ViewUtil
import view.CViewPager

class GuideFragment : BaseFragment() {
    /**
     * The annotated view fields are filled in from the layout; the ones marked click = true send
     * their taps to onViewClick.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_viewpager)
    private val viewPager: CViewPager? = null

    @ViewAnnotation.FindAnnotation(id = R.id.tv_guide_go, click = true)
    private val goView: View? = null

    @ViewAnnotation.FindAnnotation(id = R.id.tv_guide_back, click = true)
    private val backText: TextView? = null

    @ViewAnnotation.FindAnnotation(id = R.id.rg_guide)
    private val guideRadioGroup: RadioGroup? = null

    @ViewAnnotation.FindAnnotation(id = R.id.spring_dots_indicator)
    private val dotsIndicator: SpringDotsIndicator? = null
    private var pagerAdapter: GuideViewPagerAdapter? = null
    private var guidePages: ArrayList<View?>? = null

    /**
     * Kept as a field because onViewClick reads its visibility to choose between the invite
     * request and the payment order.
     */
    private var inviteLayout: View? = null
    private var inviteInput: EditText? = null

    /**
     * Starts at 33, so with no radio selection the order uses type 21 and amount 33.0.
     */
    private var planType = 33

    /**
     * 初始化页面
     */
    private fun initPages() {
        guidePages = ArrayList<View?>()
        val page1 = ViewUtil.inflate(R.layout.lyo_guide1, null)
        val inviteTab = page1.findViewById<View?>(R.id.tv_guide_invite)
        val buyTab = page1.findViewById<View>(R.id.tv_guide_buy)
        val inviteDivider = page1.findViewById<View>(R.id.v_invite_d)
        // Stored on the fragment, unlike the other page views, because the pay click needs it
        // later.
        this.inviteLayout = page1.findViewById<View?>(R.id.lyo_guide_invite)
        this.inviteInput = page1.findViewById<EditText?>(R.id.et_invite)
        val buyLayout = page1.findViewById<View>(R.id.lyo_guide_buy)
        page1.findViewById<View>(R.id.tv_guide_pay).setOnClickListener(clickListener)

        // For login state 50 the invite tab, its layout and the divider are hidden and the buy
        // layout is shown, so a pay tap always creates an order. For any other state the invite
        // tab starts selected.
        if (UserEntity.getLoginUser().optInt("state") == 50) {
            if (buyTab != null) buyTab.isSelected = true
            if (inviteTab != null) inviteTab.visibility = View.GONE
            if (this.inviteLayout != null) inviteLayout!!.visibility = View.GONE
            if (inviteDivider != null) inviteDivider.visibility = View.GONE
            buyLayout.visibility = View.VISIBLE
        } else {
            if (inviteTab != null) inviteTab.isSelected = true
        }

        inviteTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the tab that is already selected returns early, so repeated taps change
                // nothing.
                if (v.isSelected) return
                v.isSelected = true
                buyTab.isSelected = false
                buyLayout.visibility = View.GONE
                if (inviteLayout != null) inviteLayout!!.visibility = View.VISIBLE
            }
        })
        // The two tabs switch exclusively, and they leave exactly one of the invite or buy layouts
        // visible for onViewClick to check.
        buyTab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.isSelected) return
                v.isSelected = true
                if (inviteTab != null) inviteTab.isSelected = false
                if (inviteLayout != null) inviteLayout!!.visibility = View.GONE
                buyLayout.visibility = View.VISIBLE
            }
        })
        // number 1
        if (guidePages != null) guidePages!!.add(page1)
        // number 2
        if (guidePages != null) guidePages!!.add(ViewUtil.inflate(R.layout.lyo_guide3, null))
        // number 3
        if (guidePages != null) guidePages!!.add(ViewUtil.inflate(R.layout.lyo_guide2, null))
        // The adapter gets the pages in insertion order: lyo_guide1, lyo_guide3, lyo_guide2.
        pagerAdapter = GuideViewPagerAdapter(guidePages)
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 hides the go view and shows text 20202; any other page shows the go view and
            // text 20203. If backText is missing, only the go view changes.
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

        // Maps checkedId 0, 1 and 2 to planType 33, 66 and 99. Any other id leaves planType as it
        // was.
        guideRadioGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    0 -> planType = 33
                    1 -> planType = 66
                    2 -> planType = 99
                }
            }
        })
        // The dots are bound only when both views were found.
        if (viewPager != null && dotsIndicator != null) dotsIndicator.setViewPager(viewPager)
    }

    /**
     * 处理返回结果
     */
    private fun handleResponse(response: NetResponse?) {
        // The response data is parsed and cached. If saving fails or the login cannot be restored
        // from the cached object id, the method returns without navigating.
        val result = JsonCache.instance.getByPath(null, response?.data)
        if (!JsonCache.instance.saveObject(result)) return
        if (!YApp.restoreLogin(JsonCache.getObjectId(result))) return
        val state = UserEntity.getLoginUser().optInt("state")
        // validity
        val validity = DateUtils.parseDate(
            UserEntity.getLoginUser().optString("validity")
        )
        // The user goes to IndexActivity only when state is neither 40 nor 50 and validity is
        // missing or not yet past. For example, state 30 with a future validity goes to
        // IndexActivity. State 50, or an expired validity, restarts this guide with a fresh
        // instance, which rebuilds its pages from the updated user.
        if (state != 40 && state != 50 && (validity == null || validity >= DateUtils.nowDateTime())) {
            AppUtils.startActivityByClass(IndexActivity::class.java)
            exitHostActivity()
        } else {
            startFragment(true, GuideFragment())
        }
    }

    /**
     * The host activity is cast to BaseActivity, so hosting this fragment in any other activity
     * throws ClassCastException here.
     */
    override fun initView() {
        super.initView()
        (getActivity() as BaseActivity).removeLayoutListener()
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_top_view_back])
    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView
        setContentView(R.layout.lyo_app_guide)

        // initPages reads the annotated view fields, so it runs only after the layout is set and
        // super.onCreate has returned.
        super.onCreate(savedInstanceState)

        // Any exception from building the pages or sending the notification goes to
        // handleException instead of escaping onCreate.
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
            // Only the "notify_pay" tag starts work here; every other tag is handled by super
            // alone.
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_pay" -> {
                    // Posts the consumer id to the api_consumer_update endpoint; on success the
                    // returned user goes through handleResponse like an invite result.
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

            // The go view scrolls back to the first page with animation.
            R.id.tv_guide_go -> viewPager?.setCurrentItem(0, true)

            R.id.tv_guide_pay -> {
                // The invite request is sent only while the invite layout is on screen; otherwise
                // the pay tap builds a membership order.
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
                    // The defaults cover planType 33. For example, planType 99 becomes type 23
                    // with the long-term subject, and the amount passed is 99.0.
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

                            // The response's redirectUrl is parsed as JSON, and its "credential"
                            // object is handed to WxApiHolder.pay. optJSONObject gives null if
                            // that key is absent.
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                if (response == null) return
                                val jsonCredential = JSONObject(response.redirectUrl)
                                    .optJSONObject("credential")
                                WxApiHolder.pay(this@GuideFragment.activity, jsonCredential)
                            }
                        })
                }
            }
        }
    }

}
