package com.valnefen.depression.base

import android.os.SystemClock
import android.view.View
import app.host.ValidatorListHolder
import data.ValidRule
import exception.ParamException
import utils.ToastUtils
import view.CImageView
import view.CTextView

/**
 * The app's screens: the library fragment with form checks, short messages and the heavier set-up
 * that runs after the first layout pass.
 */
open class BaseFragment : com.belmero.baselibrary.fragment.BaseFragment() {
    private var lastClickTime = 0L

    /** The top bar's right text button. */
    val mBtnRightTxt: CTextView get() = rightTextView

    /** The top bar's first right icon. */
    val mBtnRightIc1: CImageView get() = rightIconView1

    override fun initView() {
        super.initView()
        contentView?.post { if (isAdded) asyncInitView() }
    }

    /** Set-up that can wait until the screen has been laid out (pickers, dialogs). */
    open fun asyncInitView() {
    }

    /**
     * Checks the enabled rules of the inputs in the layout and of the annotated fields; the first
     * failure is shown when [isSubmit] and makes this false. Inputs set to GONE are checked only
     * when [post] asks for every bound value.
     */
    fun valid(post: Boolean = false, isSubmit: Boolean = true): Boolean {
        val rules = object : ValidatorListHolder {
            val list = ArrayList<ValidRule>()
            override fun addValid(validRule: ValidRule) {
                list.add(validRule)
            }

            override fun getValidArr(): List<ValidRule> = list
        }
        contentView?.let { ValidRule.addValidsFromChildren(it, rules) }
        ValidRule.addAnnotatedValids(this, rules)
        try {
            for (rule in rules.list) {
                if (post || (rule.target as? View)?.visibility != View.GONE) ValidRule.validate(contentView, rule)
            }
        } catch (e: ParamException) {
            if (isSubmit) showWarning(e.message)
            return false
        }
        return true
    }

    fun showMessage(msg: String?) = ToastUtils.showMessage(msg)

    fun showWarning(msg: String?) = showWarningMsg(msg)

    fun showSuccess(msg: String?) = showSuccessMsg(msg)

    fun hideBackBtn() {
        leftButton?.visibility = View.GONE
    }

    /** True for a second tap within half a second of the one before. */
    fun isDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val double = now - lastClickTime < 500
        lastClickTime = now
        return double
    }

    /** The screen can take an action now: it is attached and no request or pause holds it. */
    fun checkAvailable(): Boolean = isAdded && !isBusy
}
