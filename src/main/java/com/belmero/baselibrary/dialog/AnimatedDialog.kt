/*
 * Popup base that plays an entry animation when shown and waits for an exit animation to finish
 * before it really dismisses. Both animations run on one view: the content view when the popup has
 * one, otherwise the popup view. Subclasses should call onDismiss rather than dismiss to get the
 * exit effect.
 */
package com.belmero.baselibrary.dialog

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentActivity

import base.BasePopup

import com.belmero.baselibrary.R

/**
 * 带进入和退出动画的弹窗
 */
open class AnimatedDialog(activity: FragmentActivity?, layoutId: Int) : BasePopup(activity, layoutId) {
    /**
     * Property initializers and init blocks run in declaration order, so popupView is the fallback
     * and the init block below can replace it.
     */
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
        // dismiss is deferred to onAnimationEnd, so the popup stays on screen until the out
        // animation completes.
        val an = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_out)
        an.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                this@AnimatedDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        animatedView.startAnimation(an)
    }

    override fun showDialog() = animateIn()

    /**
     * 播放进入动画并显示
     */
    fun animateIn() {
        // The animation starts before show(), so the view is already animating when the popup
        // appears.
        val anim = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_in)
        animatedView.startAnimation(anim)
        show()
    }
}
