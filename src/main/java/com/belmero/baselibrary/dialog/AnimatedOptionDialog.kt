/*
 * Popup base for option dialogs that only changes how it closes. onDismiss plays the option exit
 * animation on the content view, or on the popup view when there is none, and dismisses once the
 * animation ends. Showing keeps the BasePopup behaviour, with no entry animation here.
 */
package com.belmero.baselibrary.dialog

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentActivity

import base.BasePopup

import com.belmero.baselibrary.R

/**
 * 关闭时先播放选项弹窗的退出动画
 */
open class AnimatedOptionDialog(activity: FragmentActivity?, layoutId: Int) : BasePopup(activity, layoutId) {
    private var animatedView: View = popupView

    init {
        if (contentView != null) {
            animatedView = contentView!!
        }
    }

    /**
     * 重写Dismiss方法
     */
    override fun onDismiss() {
        // Calling dismiss() directly skips this animation; only onDismiss waits for it.
        val an = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_option_out)
        an.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                this@AnimatedOptionDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        animatedView.startAnimation(an)
    }
}
