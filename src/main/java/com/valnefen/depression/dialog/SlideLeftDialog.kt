/*
 * Popup base that slides its content in from the left when shown and plays the slide-left exit
 * animation before dismissing. The animated view is the content view when there is one, otherwise
 * the popup view. Calling onDismiss rather than dismiss gives the exit effect.
 */
package com.valnefen.depression.dialog

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.fragment.app.FragmentActivity

import base.BasePopup

import com.valnefen.depression.R

import utils.AnimHelper

open class SlideLeftDialog(activity: FragmentActivity?, layoutId: Int) : BasePopup(activity, layoutId) {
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
        // The popup is dismissed only in onAnimationEnd, after slide_left_out finishes.
        val an = AnimationUtils.loadAnimation(activity, R.anim.slide_left_out)
        an.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                this@SlideLeftDialog.dismiss()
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
        // The slide-in starts before show(), so the view is already moving when the popup appears.
        AnimHelper.slideInFromLeft(animatedView)
        show()
    }
}
