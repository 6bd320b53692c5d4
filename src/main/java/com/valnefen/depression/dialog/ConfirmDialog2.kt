/*
 * Confirmation popup with a title, a message, a cancel button and a confirm button, using its
 * base's animated show and close. The init block binds the four views and gives both buttons the
 * base background click listener. The factory then fills in the texts and, when a listener is
 * passed, replaces the confirm handler with one that runs the listener and then closes with
 * animation.
 */
package com.valnefen.depression.dialog

import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R

import view.CButton
import view.CTextView

/**
 * 确认弹窗
 */
class ConfirmDialog2(activity: FragmentActivity?) : AnimatedDialog(activity, R.layout.dia_confirm) {
    val titleView: CTextView
    val messageView: CTextView
    val cancelButton: CButton
    val confirmButton: CButton

    /**
     * 确认对话框静态创建类
     */
    companion object ConfirmDialogFactory {
        /**
         * 确认对话框
         */
        fun create(activity: FragmentActivity?, title: String, msg: String, listener: View.OnClickListener?): ConfirmDialog2 {
            val dialog = ConfirmDialog2(activity)
            // An empty title keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleView.setText(title)
            }
            dialog.messageView.setText(msg)
            // Without a listener, the confirm button keeps the background click listener set in
            // init.
            if (listener != null) {
                dialog.confirmButton.setOnClickListener(ConfirmClickListener(listener, dialog))
            }
            return dialog
        }
    }

    init {
        titleView = findViewById2(R.id.tv_dialog_title) as CTextView
        messageView = findViewById2(R.id.tv_dialog_msg) as CTextView
        cancelButton = findViewById2(R.id.btn_app_cancel) as CButton
        cancelButton.setOnClickListener(backgroundClickListener)
        confirmButton = findViewById2(R.id.btn_app_confirm) as CButton
        confirmButton.setOnClickListener(backgroundClickListener)
    }

    /**
     * 默认的确定按钮自动消失
     */
    class ConfirmClickListener(private val listener: View.OnClickListener, private val dialog: ConfirmDialog2) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onClick(view)
            // Runs after the caller's listener; onDismiss plays the exit animation before
            // dismissing.
            dialog.onDismiss()
        }

    }

}
