/*
 * Opens a message list for each kind row. It passes the list request's name, the row's own text as
 * the title and the type codes from kinds.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import annotations.ViewAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.fragment.my.DynamicMessageFgm
import com.valnefen.depression.fragment.tim.SessionFgm

/**
 * 消息: the kinds of message, each opening its list, over the chats (the IM conversations).
 */
class MessageFgm : SessionFgm() {
    /** a row's list request, and the message types its read-all and delete-all requests cover */
    private val kinds = mapOf(
        R.id.tv_msg_kind_system to Pair(R.string.api_sys_msg_list, "0"),
        R.id.tv_msg_kind_essay to Pair(R.string.api_msg_essay_list, "10,20"),
        R.id.tv_msg_kind_attention to Pair(R.string.api_msg_attention_list, "30"),
        R.id.tv_msg_kind_leave to Pair(R.string.api_msg_leave_list, "60,61"),
        R.id.tv_msg_kind_private to Pair(R.string.api_msg_private_list, "70,71,80"),
        R.id.tv_msg_kind_secret to Pair(R.string.api_msg_secret_list, "90"))

    /**
     * The six kind rows named here are the views whose taps reach onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_msg_kind_system, R.id.tv_msg_kind_essay, R.id.tv_msg_kind_attention,
        R.id.tv_msg_kind_leave, R.id.tv_msg_kind_private, R.id.tv_msg_kind_secret])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_message)
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        // Taps on views not in kinds return here, after the base class has had them.
        val kind = kinds[v.id] ?: return
        if (isBusy()) return
        // Each tap makes a new list screen.
        val fgm = DynamicMessageFgm()
        fgm.transferData("unique", getString(kind.first))
        fgm.transferData("title", (v as TextView).text.toString())
        // Example: the attention row opens DynamicMessageFgm with unique set to
        // api_msg_attention_list's text and type "30".
        fgm.transferData("type", kind.second)
        startFragment2(fgm)
    }
}
