/*
 * Lists conversations using the layout's default setup with its own title bar hidden. Tapping a
 * non-group conversation starts C2CChatFgm with the conversation id under "chatId", unless no user
 * is logged in, in which case YApp.fetchConsumer runs instead. A long press opens a menu that
 * loads the peer's private info before it appears. The menu's blacklist and delete actions remove
 * the conversation and its local messages, then drop the row at the pressed position from the
 * list.
 */
package com.valnefen.depression.fragment.tim

import android.view.View
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMManagerExt
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import app.host.BindAttrsHolder
import data.JsonCache
import net.NetResponse
import obj.CApplication
import utils.ViewUtil
import view.helper.PopMenuHelper

open class SessionFgm : BaseFragment() {

    /**
     * Looked up in initView, so it is null until then; it is null-checked everywhere, including in
     * the menu actions.
     */
    private var conversationLayout: ConversationLayout? = null

    /**
     * The "notify_create" tag is matched but does nothing; exceptions from the base handling are
     * passed to handleException.
     */
    override fun onNotifyUpdate(entity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(entity)
            when (entity.getNotifyTag()) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        // No view ids are handled here beyond what the base class does.
        when (v.id) {
            else -> {
            }
        }
    }

    override fun initView() {
        super.initView()
        // Found by id with a nullable cast, so if the view is missing every later setup step is
        // skipped.
        conversationLayout = findViewById(R.id.conversation_layout) as ConversationLayout?
        if (conversationLayout != null) {
            conversationLayout!!.getTitleBar()?.visibility = View.GONE
        }
        if (conversationLayout != null) {
            conversationLayout!!.initDefault()
        }
        if (conversationLayout != null) {
            conversationLayout!!.getConversationList()?.setOnItemClickListener(object : ConversationListLayout.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, conversationInfo: ConversationInfo) {
                    // Group conversations are ignored on tap.
                    if (!conversationInfo.isGroup()) {
                        val loginUser = TIMManager.getInstance().loginUser
                        // With no logged-in id the chat screen is not opened: fetchConsumer is
                        // called and the tap is consumed, so the user must tap again.
                        if (loginUser == null || loginUser.length == 0) {
                            YApp.fetchConsumer()
                            return
                        }
                        val chatFgm = C2CChatFgm()
                        // The id goes under "chatId", the key that C2CChatFgm.initView reads.
                        chatFgm.transferData("chatId", conversationInfo.id)
                        startFragment(chatFgm)
                    }
                }
            })
        }
        if (conversationLayout != null) {
            conversationLayout!!.getConversationList()?.setOnItemLongClickListener(object : ConversationListLayout.OnItemLongClickListener {
                override fun OnItemLongClick(view: View, position: Int, conversationInfo: ConversationInfo) {
                    // position is captured at the long press and used later to remove that row
                    // once an action is confirmed.
                    showSessionMenu(view, position, conversationInfo)
                }
            })
        }
    }

    private fun showSessionMenu(anchorView: View, position: Int, conversationInfo: ConversationInfo) {
        // Uses the same popup layout and items as the chat screen's menu, but its actions remove
        // the list row instead of closing a screen. The menu is shown with showOnParent only after
        // the user info loads.
        val menuView: View = ViewUtil.inflate(R.layout.pop_tim_session, null)
        val menuHelper = PopMenuHelper(menuView)
        menuView.findViewById<View>(R.id.tv_session_black).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                ConfirmDialog2.create(getActivity(), "", "拉黑用户？", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The local conversation is deleted first, then the blacklist request is
                        // sent with EmptyBlackListCallback, so the row is removed at once whatever
                        // the request returns. C2CChatFgm, by contrast, deletes only on success.
                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, conversationInfo.id)
                        val blacks: MutableList<String?> = ArrayList()
                        blacks.add(conversationInfo.id)
                        TIMFriendshipManager.getInstance().addBlackList(blacks, EmptyBlackListCallback())
                        conversationLayout?.removeConversationInfo(position)
                    }
                }).show()
            }
        })
        menuView.findViewById<View>(R.id.tv_session_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                ConfirmDialog2.create(getActivity(), "", "删除对话？", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, conversationInfo.id)
                        // The list row is removed at once, without waiting on any result from the
                        // delete call.
                        conversationLayout?.removeConversationInfo(position)
                    }
                }).show()
            }
        })
        menuView.findViewById<View>(R.id.tv_session_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                menuHelper.dismiss()
                // Uses contentData's "private" entry, the key that the load callback below saves
                // before the menu appears.
                SocialRequestHelper.toggleCollectWithPrompt(v, contentData.optJSONObject("private"), this@SessionFgm)
            }
        })
        SocialRequestHelper.loadPrivateUserInfo(conversationInfo.id, "", object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                (menuView as BindAttrsHolder).getBindAttrs().bind(response?.data)
                saveData("private", JsonCache.instance.getByPath(null, response?.data))
                menuHelper.showOnParent(anchorView)
                // Schedules an automatic dismiss through scheduleWithDelay with a delay argument
                // of 5, posted back with runOnUiThread.
                CApplication.scheduleWithDelay({ runOnUiThread { menuHelper.dismiss() } }, 5)
            }
        })
    }

}
