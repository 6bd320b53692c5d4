/*
 * Collects one line of text, and optionally a nickname, and hands the text to an InputListener.
 * showInput stores the listener, shows or hides the tip, attaches the layout listener, focuses the
 * box and forces the soft keyboard before showing. Tapping the finish view saves the nickname when
 * enabled, passes on the text, clears the box and closes through onDismiss. onDismiss detaches the
 * layout listener and closes the keyboard. The finish view is enabled only while the box holds
 * text.
 */
package com.valnefen.depression.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import base.BasePopup
import com.valnefen.depression.R
import com.valnefen.depression.config.History
import com.valnefen.depression.util.SocialRequestHelper
import utils.ViewUtil
import view.CEditText
import view.CFragment
import view.CLinearLayout
import view.CTextView

/**
 * 输入弹窗
 **/
open class InputDialog constructor(
        private val fragment: CFragment,
        tips: String = "",
        showNick: Boolean = false,
        hint: String = fragment.getString(R.string.str_app_comment)) : BasePopup(fragment.activity, R.layout.dia_input) {

    /** 输入框 */
    private val inputEdit = findViewById2(R.id.et_dialog_input) as CEditText

    /** 设置昵称 */
    private val nickEdit = findViewById2(R.id.et_input_nick) as CEditText

    /** 设置昵称 */
    private val nickLayout = findViewById2(R.id.lyo_input_nick) as CLinearLayout

    /** 完成按钮 */
    private val finishView = findViewById2(R.id.tv_input_finish) as CTextView

    /** 提示 */
    private val tipsView = findViewById2(R.id.tv_tips) as CTextView

    /** 完成回调 */
    private var finishListener: InputListener? = null

    /** 布局监听器 */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        init(tips, showNick, hint)
    }

    /** 初始化 */
    private fun init(tips: String, showNick: Boolean, hint: String) {
        // Only the text is set here; showInput decides visibility and hides this view whenever its
        // own tips argument is empty, as with showInput(listener = l).
        if (!TextUtils.isEmpty(tips)) {
            tipsView.mappingValue = tips
        }
        popupView.setOnClickListener(backgroundClickListener)
        // 自动关闭
        fragment.addAutoCloseEditText(inputEdit)
        // 输入监听
        inputEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // This runs after every edit, so clearing the box after a finish also disables the
                // finish view again.
                finishView.isEnabled = !TextUtils.isEmpty(inputEdit.text)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // 输入提示
        inputEdit.hint = hint
        // 完成回调
        finishView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // 保存昵称
                if (showNick) {
                    // The nickname is stored before the listener runs, under the same
                    // History.Nick.name key that is read below to fill the hint.
                    SocialRequestHelper.saveUserStorage(History.Nick.name, nickEdit.text.toString())
                }
                finishListener?.onInput(inputEdit.text.toString())
                // Clearing the box before dismissing leaves it empty for the next showInput on the
                // same instance.
                inputEdit.setText("")
                onDismiss()
            }
        })
        // 放置布局监听
        try {
            // A failure here is only logged, and the dialog is still built.
            layoutListener = ViewUtil.createGlobalLayoutListener(fragment.activity, contentView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 昵称
        if (showNick) {
            nickLayout.visibility = View.VISIBLE
            // 读取昵称
            val nick = SocialRequestHelper.loadUserStorage(History.Nick.name)
            if (nick.isNotEmpty()) {
                // The stored nickname appears only as a hint. If nothing is typed, nickEdit.text
                // stays empty.
                nickEdit.hint = nick
            }
        } else {
            nickLayout.visibility = View.GONE
        }
    }

    /** 关闭弹窗  */
    override fun onDismiss() {
        // This undoes the add made in showInput.
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        fragment.closeSoftInput()
        dismiss()
    }

    /**
     * 显示输入框
     */
    fun showInput(tips: String = "", listener: InputListener) {
        this.finishListener = listener
        if (!TextUtils.isEmpty(tips)) {
            tipsView.mappingValue = tips
            tipsView.visibility = View.VISIBLE
        } else {
            tipsView.visibility = View.GONE
        }
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        inputEdit.requestFocus()
        // SHOW_FORCED asks the keyboard to appear right after focus moves to the input box.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        super.show()
    }

    /** 输入回调 */
    interface InputListener {
        fun onInput(input: String)
    }
}
