/*
 * Shows an animated dialog with a title, an edit box and cancel and confirm buttons. It exposes
 * the edit box, title and confirm button for callers to read or restyle, and only this class can
 * reassign them.
 */
package com.valnefen.depression.dialog

import androidx.fragment.app.FragmentActivity
import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R
import view.CButton
import view.CEditText
import view.CTextView

/**
 * 弹窗: 输入+确认
 **/
class InputConfirmDialog(activity: FragmentActivity?) : AnimatedDialog(activity, R.layout.dia_input_confirm) {

    /** 编辑框 */
    var msgEdit = findViewById2(R.id.et_dialog_msg) as CEditText
        private set

    /** 标题文本框 */
    var titleView = findViewById2(R.id.tv_dialog_title) as CTextView
        private set

    /** 取消按钮 */
    private var cancelButton = findViewById2(R.id.btn_app_cancel) as CButton

    /** 确认按钮 */
    var confirmButton = findViewById2(R.id.btn_app_confirm) as CButton
        private set

    init {
        init()
    }

    private fun init() {
        // Both buttons start with the base class's background click listener. A View keeps one
        // click listener, so a caller that calls setOnClickListener on confirmButton replaces this
        // one.
        cancelButton.setOnClickListener(backgroundClickListener)
        confirmButton.setOnClickListener(backgroundClickListener)
    }
}
