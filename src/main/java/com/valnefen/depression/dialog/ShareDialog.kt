/*
 * Bottom sheet with five share buttons and a close button, built through the factory, which stores
 * the caller's click listener. Each share button runs that listener with the clicked view and then
 * dismisses; the close button only dismisses.
 */
package com.valnefen.depression.dialog

import android.view.View

import base.BaseBottomDialogFgm

import com.valnefen.depression.R

/**
 * App分享界面
 */
class ShareDialog : BaseBottomDialogFgm() {
    /**
     * 分享对话框静态创建类
     */
    companion object ShareDialogFactory {
        fun create(clickListener: View.OnClickListener): ShareDialog {
            val dialog = ShareDialog()
            dialog.clickListener = clickListener
            return dialog
        }
    }

    /**
     * Read at click time, so setting it after construction, as create does, still takes effect.
     */
    var clickListener: View.OnClickListener? = null

    override fun getLayoutId() = R.layout.dia_share

    init {
        findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        // This local wrapper shadows the property, so the property is reached through
        // this@ShareDialog.
        val clickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ShareDialog.clickListener?.onClick(view)
                dismiss()
            }
        }
        findViewById<View>(R.id.btn_app_share_qq).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_app_share_wechat).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_app_share_circle).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_app_share_sina).setOnClickListener(clickListener)
        findViewById<View>(R.id.btn_app_share_qq_zone).setOnClickListener(clickListener)
    }
}
