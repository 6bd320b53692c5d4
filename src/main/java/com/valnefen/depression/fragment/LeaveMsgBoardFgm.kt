/*
 * Shows a board's messages in a list and posts new ones for the same owner. Every list request and
 * every post carry ownerid, read fresh from contentData each time. When replies are on, a tapped
 * message is kept in replied until the next successful send, which clears the input, restores the
 * hint and reloads the list.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CEditText
import view.CRecyclerView

/**
 * 留言板 of the user in "ownerid" (the logged-in user's own without it): its messages and leaving
 * one. With "isreply" a tapped message is answered.
 */
class LeaveMsgBoardFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView
    @ViewAnnotation.FindAnnotation(id = R.id.et_leave_input)
    lateinit var inputEdit: CEditText

    /** the message the next one answers */
    private var replied: JSONObject? = null

    /** the input's hint before a message is tapped */
    private var defaultHint: CharSequence? = null

    /**
     * An empty or missing "ownerid" falls back to the logged-in user's id.
     */
    private val ownerId: String
        get() = contentData.optString("ownerid").ifEmpty { UserEntity.getLoginUserID() }

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_leave_send])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_leave_msg_board)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_leave_msg))
        addAutoCloseEditText(inputEdit)
        // The hint is saved before any tap changes it, so a send can restore it.
        defaultHint = inputEdit.hint
        recyclerView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // The intercept adds the owner to each request the list binder makes.
                maker.putParam("ownerid", ownerId)
            }
        })
        recyclerView.recyclerBinder.setConnectCallback(LoadingCallback(this))
        if (contentData.optBoolean("isreply")) {
            // Without "isreply", rows get no click handler, replied stays null and every send is a
            // new message.
            recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                override fun setData(position: Int, holder: ViewHolder?, item: JSONObject, entity: JSONObject?) {
                    super.setData(position, holder, item, entity)
                    holder?.itemView?.setOnClickListener {
                        replied = item
                        // The hint names the author being answered. A tap on another row replaces
                        // both the target and the hint.
                        inputEdit.hint = getString(R.string.str_app_leave_msg) + " @" + item.optString("name")
                    }
                }
            })
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> recyclerView.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.tv_leave_send -> {
                val content = inputEdit.text.toString().trim()
                // Content is trimmed, so a blank message or a tap while busy sends nothing.
                if (isBusy() || content.isEmpty()) return
                val maker = ExecuteMaker()
                maker.setPostName(getString(R.string.api_leave_create))
                maker.putParam("ownerid", ownerId)
                maker.putParam("content", content)
                // replyid is the answered message's leaveid and is left out for a new message.
                replied?.let { maker.putParam("replyid", it.optString("leaveid")) }
                maker.setListener(object : LoadingCallback(this) {
                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        // These resets run only on success; after a failure the text, the reply
                        // target and its hint stay for another try.
                        inputEdit.setText("")
                        replied = null
                        inputEdit.hint = defaultHint
                        closeSoftInput()
                        recyclerView.recyclerBinder.loadNew()
                    }
                })
                maker.execute()
            }
        }
    }
}
