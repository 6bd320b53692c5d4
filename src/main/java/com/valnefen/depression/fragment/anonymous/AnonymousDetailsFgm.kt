/*
 * Shows the details of one anonymous private message, which the bound layout loads using the
 * privateid from contentData. When the entry is of reply type, the screen also offers an inline
 * reply; it offers a button that opens the send screen, and a refuse toggle. After a detail load
 * succeeds, a second request fetches the refuse state, but only while receiveEnabled is still
 * null. Its result decides whether the reply controls are hidden and whether the refuse button is
 * selected. detailData supplies ids to the refuse requests, and the binder's bindData supplies ids
 * to the reply and send actions. The notification "notify_create" reloads the details and
 * "notify_close" closes the screen.
 */
package com.valnefen.depression.fragment.anonymous

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import annotations.ViewAnnotation

import bind.maker.ExecuteMaker

import app.listener.MakerListener

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.UserEntity

import data.JsonCache

import entities.NotifyUpdateEntity

import net.NetResponse

import org.json.JSONObject

import view.CEditText
import view.CFragment
import view.CLinearLayout
import view.CTextView

class AnonymousDetailsFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CLinearLayout
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_private_reply)
    lateinit var replyLayout: CLinearLayout
    @ViewAnnotation.FindAnnotation(id = R.id.et_private_reply)
    lateinit var replyEditText: CEditText
    @ViewAnnotation.FindAnnotation(id = R.id.tv_refuse, click = true)
    lateinit var refuseButton: CTextView

    /**
     * Stays null until a refuse-state request succeeds. If that request fails, it is attempted
     * again after the next successful detail load.
     */
    var receiveEnabled: Boolean? = null
    /**
     * Replaced by the response of each successful detail load. Its fromid and private_userid feed
     * the refuse-state query and the refuse toggle.
     */
    var detailData = JSONObject()
    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20005))
        // Entries of reply type show the reply box and a text send button in the top bar; all
        // other types make the publish icon visible. The icon's image and click handler are set
        // for both cases.
        if (contentData.opt("type") == AnonymousSendFgm.SendType.REPLY) {
            replyLayout.visibility = View.VISIBLE
            mBtnRightTxt.setTextColorResource(R.color.app_theme)
            mBtnRightTxt.text = getString(R.string.str_app_text20020)
            mBtnRightTxt.setOnClickListener(clickListener)
        } else {
            rightIconView1.visibility = View.VISIBLE
        }
        rightIconView1.setImageResource(R.drawable.b1_publish_3x)
        rightIconView1.setOnClickListener(clickListener)
        // Runs before every request the binder makes, including the reloads started by post(), so
        // each one carries the current privateid.
        bindLayout.layoutBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("privateid", contentData.optString("privateid"))
            }
        })
        bindLayout.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                detailData = JsonCache.instance.getByPath(null, response?.data)
                // The refuse button appears only for reply-type entries, and only after details
                // have loaded.
                if (contentData.opt("type") == AnonymousSendFgm.SendType.REPLY) {
                    refuseButton.visibility = View.VISIBLE
                }
                if (receiveEnabled == null) {
                    val maker = ExecuteMaker()
                    maker.setPostName(getString(R.string.api_refuse_private_state))
                    maker.putParam("private_userid", detailData.optString("private_userid"))
                    maker.putParam("consumerid", detailData.optString("fromid"))
                    maker.setListener(object : LoadingCallback(this@AnonymousDetailsFgm) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            try {
                                val `object` = response?.data
                                // This is true only when data came back and its is_receive equals
                                // 0. A missing response body gives false.
                                receiveEnabled = `object` != null && `object`.optInt("is_receive") == 0
                                if (receiveEnabled == true) {
                                    replyLayout.visibility = View.GONE
                                    mBtnRightTxt.visibility = View.GONE
                                }
                                // The button's selected state mirrors receiveEnabled, and the
                                // refuse click handler reads that state to pick its endpoint. Any
                                // exception in this block is ignored.
                                refuseButton.isSelected = receiveEnabled == true
                            } catch (ignored: Exception) {
                            }
                        }
                    })
                    maker.execute()
                }
            }
        })
    }

    override fun onCreate(args: Bundle?) {
        setContentView(R.layout.lyo_anonymity_details)
        super.onCreate(args)
    }

    /**
     * Exceptions from the base handler or from either branch are passed to handleException.
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_create" -> {
                    bindLayout.layoutBinder.post()
                }
                "notify_close" -> {
                    finish()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.btn_app_topbar_right_txt -> {
                // A reply is not sent while a request is busy, or while the text is empty; in the
                // empty case a message is shown instead. The reply goes to the detail's fromid
                // with the logged-in user as sender and privateid as replyid. On success the
                // details are reloaded so the new state appears.
                if (isBusy) return
                if (TextUtils.isEmpty(replyEditText.text)) {
                    showSuccessRes(R.string.str_app_text20097);return
                }
                val maker = ExecuteMaker()
                maker.setPostName(getString(R.string.api_private_reply))
                maker.putParam("toid", bindLayout.layoutBinder.bindData?.optString("fromid"))
                maker.putParam("fromid", UserEntity.getLoginUserID())
                maker.putParam("replyid", bindLayout.layoutBinder.bindData?.optString("privateid"))
                maker.putParam("content", replyEditText.text.toString())
                maker.setListener(object : LoadingCallback(this) {
                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        bindLayout.layoutBinder.post()
                    }
                })
                maker.execute()
            }
            R.id.btn_app_topbar_right_ic1 -> {
                if (isBusy) return
                // Opens the send screen with the same type. The target user is built from toid and
                // to_name, and privateid is passed as replyid.
                val fragment: CFragment = AnonymousSendFgm()
                fragment.transferData("type", contentData.opt("type"))
                val json = JSONObject()
                json.put("consumerid", bindLayout.layoutBinder.bindData?.optString("toid"))
                json.put("nickname", bindLayout.layoutBinder.bindData?.optString("to_name"))
                fragment.transferData("AnonymousUser", json)
                fragment.transferData("replyid", bindLayout.layoutBinder.bindData?.optString("privateid"))
                startFragment(fragment)
            }
            R.id.tv_refuse -> {
                if (isBusy) return
                // Both requests use the same parameters and success handler; only the endpoint
                // differs, and it is set below. On success the selected state flips: selected
                // hides the reply box and send button, unselected shows them. For example, if the
                // button is unselected and the user confirms, a successful refuse request selects
                // the button and hides the reply controls.
                val maker = ExecuteMaker()
                maker.putParam("consumerid", detailData.optString("fromid"))
                maker.putParam("private_userid", detailData.optString("private_userid"))
                maker.setListener(object : LoadingCallback(this) {
                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        v.isSelected = !v.isSelected
                        if (v.isSelected) {
                            replyLayout.visibility = View.GONE
                            mBtnRightTxt.visibility = View.GONE
                        } else {
                            replyLayout.visibility = View.VISIBLE
                            mBtnRightTxt.visibility = View.VISIBLE
                        }
                    }
                })
                // Undoing a selected refuse runs at once. Setting a refuse first asks for
                // confirmation and runs only if the dialog's listener is clicked.
                if (v.isSelected) {
                    maker.setPostName(getString(R.string.api_refuse_private_delete))
                    maker.execute()
                } else {
                    maker.setPostName(getString(R.string.api_refuse_private))
                    ConfirmDialog2.create(
                            activity, "", getString(R.string.str_app_text20104),
                            DismissDialogClickListener(maker)
                    ).show()
                }
            }
        }
    }

    /**
     * Executes the held request when clicked. It is passed to ConfirmDialog2 as its click
     * listener, so the refuse request waits for that click.
     */
    private class DismissDialogClickListener(maker: ExecuteMaker) : View.OnClickListener {
        private val maker: ExecuteMaker = maker

        override fun onClick(v: View?) {
            maker.execute()
        }
    }
}
