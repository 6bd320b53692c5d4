/*
 * Shows a one-to-one chat screen for the peer whose id arrives under "chatId", with a top-bar
 * button that opens a conversation menu. initView asks for the peer's profile and the logged-in
 * user's profile. Only inside that callback, on success or error, does the chat layout get
 * initDefault and its ChatInfo, so the avatars are set before initDefault runs. Tapping the peer's
 * avatar loads private user info and opens a detail screen only when the server allows it, while
 * tapping your own avatar opens the anonymous info screen. The menu loads the same private info
 * before it appears, and its blacklist and delete actions remove the conversation with its local
 * messages and then close the screen.
 */
package com.valnefen.depression.fragment.tim

import android.Manifest
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import base.BaseActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMManagerExt
import com.tencent.imsdk.friendship.TIMFriendResult
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.anonymous.AnonymousInfoFgm
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import app.host.BindAttrsHolder
import data.JsonCache
import net.NetResponse
import obj.CApplication
import utils.ViewUtil
import view.helper.PopMenuHelper

class C2CChatFgm : BaseFragment() {

    // 聊天对象ID
    private var chatId: String? = null

    /**
     * Marked with FindAnnotation for R.id.chat_layout and never assigned in this class; every use
     * below null-checks it, so if the view is missing the chat setup steps are simply skipped.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.chat_layout)
    private var chatLayout: ChatLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_tim_chat)
        super.onCreate(savedInstanceState)
    }

    /**
     * Only the "notify_delay_load" tag is matched, and it does nothing here; any exception from
     * the base handling goes to handleException instead of propagating.
     */
    override fun onNotifyUpdate(entity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(entity)
            when (entity.getNotifyTag()) {
                "notify_delay_load" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.btn_app_topbar_right_ic1 -> {
                // While isBusy() is true the tap is dropped, so the menu and its user-info request
                // are not started a second time.
                if (isBusy()) {
                    return
                }
                showMoreMenu(v)
            }
            else                          -> {
            }
        }
    }

    override fun initView() {
        super.initView()
        (getActivity() as BaseActivity).registerLayoutListener()
        if (chatLayout != null) {
            chatLayout!!.getTitleBar()?.visibility = View.GONE
        }
        // Read from the "chatId" entry that SessionFgm passes with transferData before it starts
        // this fragment; it is the conversation id, the first profile fetched and the target of
        // every menu action.
        chatId = contentData.optString("chatId")
        rightIconView1.setImageResource(R.drawable.b4_more_3x)
        rightIconView1.visibility = View.VISIBLE
        rightIconView1.setOnClickListener(clickListener)
        // The ChatInfo is built here but handed to the layout only inside the profile callback
        // below, after initDefault.
        val chatInfo = ChatInfo()
        chatInfo.setType(TIMConversationType.C2C)
        chatInfo.setId(chatId)
        if (chatLayout != null) {
            chatLayout!!.setActivity(getActivity() as BaseActivity)
        }

        // 获取对方与自己的用户资料
        val list: MutableList<String?> = ArrayList()
        // Order matters: the callback reads index 0 as the peer (title, nickname, left avatar) and
        // index 1 as the logged-in user (right avatar). For example, requesting [peer, me] puts
        // the peer's face URL on the left and mine on the right.
        list.add(chatId)
        list.add(TIMManager.getInstance().getLoginUser())
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, object : TIMValueCallBack<List<TIMUserProfile>> {
            override fun onSuccess(timUserProfiles: List<TIMUserProfile>?) {
                // The peer's nickname becomes the screen title and is also passed on with
                // transferData under "nickname".
                setTitle(timUserProfiles?.get(0)?.getNickName())
                transferData("nickname", timUserProfiles?.get(0)?.getNickName())
                if (chatLayout != null) {
                    chatLayout!!.leftUrl = timUserProfiles?.get(0)?.getFaceUrl()
                }
                if (chatLayout != null) {
                    chatLayout!!.rightUrl = timUserProfiles?.get(1)?.getFaceUrl()
                }
                if (chatLayout != null) {
                    // The avatars are assigned before initDefault, and setChatInfo follows it.
                    chatLayout!!.initDefault()
                }
                if (chatLayout != null) {
                    chatLayout!!.setChatInfo(chatInfo)
                }
                if (chatLayout != null) {
                    // The item listener is set only on the success path, so after a profile error
                    // the avatars have no click handling.
                    chatLayout!!.getMessageLayout()?.setOnItemClickListener(object : MessageLayout.OnItemClickListener {
                        override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {}
                        override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                            // A null messageInfo takes the peer path, because only a non-null
                            // message marked isSelf opens the anonymous info screen.
                            if (messageInfo != null && messageInfo.isSelf()) {
                                startFragment(AnonymousInfoFgm())
                                return
                            }
                            // The lookup always uses chatId and not the message sender, so any
                            // avatar that is not your own opens the current peer's info.
                            SocialRequestHelper.loadPrivateUserInfo(chatId, "", object : LoadingCallback(this@C2CChatFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    val userData = JsonCache.instance.getByPath(null, response?.data)
                                    // The server's enable_view flag decides the result: true opens
                                    // UserDetailFgm for the returned consumerid, and false only
                                    // shows the str_app_text20193 message.
                                    if (userData.optBoolean("enable_view")) {
                                        val userDetailFgm = UserDetailFgm().apply { ownerId = userData.optString("consumerid") }
                                        startFragment(userDetailFgm)
                                    } else {
                                        showSuccessRes(R.string.str_app_text20193)
                                    }
                                }
                            })
                        }
                    })
                }
            }

            // If the profile lookup fails, the chat layout is still initialised and given its
            // ChatInfo, without avatars.
            override fun onError(i: Int, s: String?) {
                chatLayout?.initDefault()
                chatLayout?.setChatInfo(chatInfo)
            }
        })
        // Microphone permission is requested at the end of setup, while the profile request may
        // still be pending, and no callback is passed.
        checkRequestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), null)
    }

    // 显示更多菜单
    private fun showMoreMenu(anchorView: View) {
        // The popup is inflated and all three item listeners are attached first, but the popup is
        // shown only from the user-info success callback at the bottom. If that callback never
        // runs, the menu never appears.
        val menuView: View = ViewUtil.inflate(R.layout.pop_tim_session, null)
        val menuHelper = PopMenuHelper(menuView)
        menuView.findViewById<View>(R.id.tv_session_black).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                ConfirmDialog2.create(getActivity(), "", "拉黑用户？", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The conversation and its local messages are deleted only when blacklisting
                        // succeeds, and the fragment then finishes. On error the chat stays open
                        // with its history kept.
                        val blacks: MutableList<String?> = ArrayList()
                        blacks.add(chatId)
                        TIMFriendshipManager.getInstance().addBlackList(blacks, object : TIMValueCallBack<List<TIMFriendResult>> {
                            override fun onSuccess(timFriendResults: List<TIMFriendResult>?) {
                                TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, chatId)
                                finish()
                            }

                            override fun onError(i: Int, s: String?) {}
                        })
                    }
                }).show()
            }
        })
        menuView.findViewById<View>(R.id.tv_session_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                ConfirmDialog2.create(getActivity(), "", "删除对话？", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Deletion does not wait for a result: the conversation and its local
                        // messages are removed and the fragment finishes as soon as the call
                        // returns.
                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, chatId)
                        finish()
                    }
                }).show()
            }
        })
        menuView.findViewById<View>(R.id.tv_session_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                // Reads the "private" object from contentData. The load callback below saves the
                // response under that same key before the menu can be tapped.
                SocialRequestHelper.toggleCollectWithPrompt(v, contentData.optJSONObject("private"), this@C2CChatFgm)
            }
        })
        SocialRequestHelper.loadPrivateUserInfo(chatId, "", object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                (menuView as BindAttrsHolder).getBindAttrs().bind(response?.data)
                saveData("private", JsonCache.instance.getByPath(null, response?.data))
                // Anchored below the more button as a drop-down, whereas the session list uses
                // showOnParent.
                menuHelper.showAsDropDown(anchorView)
                // Schedules an automatic dismiss through scheduleWithDelay with a delay argument
                // of 5, wrapped in runOnUiThread so the popup is touched on the UI thread.
                CApplication.scheduleWithDelay({ runOnUiThread { menuHelper.dismiss() } }, 5)
            }
        })
    }

}
