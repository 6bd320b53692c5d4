/*
 * Four amount views act as a single-choice group that sets selectedAmount. The pay area creates an
 * order for that amount and starts WeChat pay with the returned credential. The dialog registers
 * on the event bus when built and unregisters in dismiss, and a "notify_pay" update shows a
 * thank-you toast and closes it. The progress layout is visible from the order request's start to
 * its finish.
 */
package com.valnefen.depression.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.request.SimpleCallback
import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import event.bus.EventBus
import view.CFragment.NotifyUpdateListener as UpdateNotifyListener
import net.NetResponse
import org.json.JSONObject
import com.soltetia.WxApiHolder
import utils.ToastUtils

/** 弹窗: 打赏 */
class RewardDialog(activity: FragmentActivity) : AnimatedDialog(activity, R.layout.dia_user_reword), UpdateNotifyListener {

    /** 金额: 10 */
    private val tenButton = findViewById2(R.id.tv_reword_10)

    /** 金额: 30 */
    private val thirtyButton = findViewById2(R.id.tv_reword_30)

    /** 金额: 50 */
    private val fiftyButton = findViewById2(R.id.tv_reword_50)

    /** 金额: 100 */
    private val hundredButton = findViewById2(R.id.tv_reword_100)

    /**
     * This progress indicator is shown only while an order request is running.
     */
    private val progressLayout = findViewById2(R.id.lyo_pb_default)

    /** 支付金额 */
    private var selectedAmount = 10

    init {
        // Receives the pay result that WXPayEntryActivity posts to RewardDialog.
        EventBus.register(this)
        // Setting a null listener still leaves the content view clickable, so taps on it are
        // consumed rather than passed behind it.
        contentView.setOnClickListener(null)
        tenButton.isSelected = true
        // 支付
        findViewById2(R.id.lyo_pay)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // 打赏
                SocialRequestHelper.createPayOrder(selectedAmount.toFloat(), "打赏", 10, object : SimpleCallback() {

                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        if (response == null) {
                            return
                        }
                        // 获取预订单信息
                        val extraInfo = response.redirectUrl
                        // redirectUrl is parsed as JSON rather than used as a URL. Its
                        // "credential" object goes to WxApiHolder.pay, and a missing key passes
                        // null.
                        val jsonObj = JSONObject(extraInfo)
                        // 微信支付
                        val pay = jsonObj.optJSONObject("credential")
                        WxApiHolder.pay(activity, pay)
                    }

                    override fun onStart() {
                        super.onStart()
                        progressLayout.visibility = View.VISIBLE
                    }

                    override fun onFinish() {
                        super.onFinish()
                        progressLayout.visibility = View.GONE
                    }
                })
            }
        })
        tenButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // Tapping the amount already chosen does nothing, so the selection can never be
                // cleared.
                if (p0.isSelected) {
                    return
                }
                // Clearing all four before selecting one keeps exactly one amount selected.
                deselectAll()
                p0.isSelected = true
                selectedAmount = 10
            }
        })
        thirtyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (p0.isSelected) {
                    return
                }
                deselectAll()
                p0.isSelected = true
                selectedAmount = 30
            }
        })
        fiftyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (p0.isSelected) {
                    return
                }
                deselectAll()
                p0.isSelected = true
                selectedAmount = 50
            }
        })
        hundredButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                if (p0.isSelected) {
                    return
                }
                deselectAll()
                p0.isSelected = true
                selectedAmount = 100
            }
        })
    }

    /** A closed dialog no longer takes pay notifications. */
    override fun dismiss() {
        super.dismiss()
        EventBus.unregister(this)
    }

    /** 全不选 */
    private fun deselectAll() {
        tenButton.isSelected = false
        thirtyButton.isSelected = false
        fiftyButton.isSelected = false
        hundredButton.isSelected = false
    }

    /** 支付结果通知 */
    override fun onNotifyUpdate(entity: NotifyUpdateEntity?) {
        try {
            // Any other tag, or a null entity, does nothing. The try block only logs exceptions
            // thrown by the toast or the dismissal.
            when (entity?.notifyTag) {
                "notify_pay" -> {
                    ToastUtils.showSuccess("感谢您对失格日记的支持")
                    onDismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
