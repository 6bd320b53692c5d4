/*
 * Private home screen that shows the logged-in user's private_url image on the front of a card and
 * reacts to bus notifications. setupFlipCamera gives the card's front and back the same camera
 * distance, derived from screen density. onNotifyUpdate handles notify_reload by selecting the tab
 * named in the notification and reloading that tab's list. The other tags do nothing, and any
 * exception, including a failed cast, goes to handleException.
 */
package com.valnefen.depression.fragment.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation.FindAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.anonymous.AnonymousFgm
import entities.NotifyUpdateEntity
import obj.CTabPagerAdapter
import view.CImageView
import view.CLinearLayout
import view.CSlidingTab

class PrivateHomeFgm : BaseFragment() {

    @FindAnnotation(id = R.id.st_diary)
    lateinit var diaryTab: CSlidingTab

    private var pagerAdapter: CTabPagerAdapter? = null

    // 背德看背面
    @FindAnnotation(id = R.id.lyo_diary_back)
    private var backLayout: CLinearLayout? = null

    // 背德看正面
    @FindAnnotation(id = R.id.lyo_diary_front)
    private var frontImage: CImageView? = null

    private fun setupFlipCamera() {
        val mSetRightOut = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out) as AnimatorSet
        val mSetLeftIn = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet
        // Display density is multiplied by R.integer.anim_length, and both card faces receive the
        // same value, so the front and back rotate with matching perspective.
        val scale = resources.displayMetrics.density * R.integer.anim_length
        frontImage?.setCameraDistance(scale)
        backLayout?.setCameraDistance(scale)
    }

    override fun initView() {
        super.initView()
        frontImage?.setMappingValue(UserEntity.getLoginUser().optString("private_url"))
        setupFlipCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_private_home)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notify: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notify)
            when (notify.notifyTag) {
                "notify_reload" -> {
                    // notify.obj is cast to a tab name. If the adapter is null or no tab matches,
                    // the notification is ignored.
                    val tabFoud = pagerAdapter?.findTab(notify.obj as String)
                    if (tabFoud != null) {
                        val position = pagerAdapter?.getItemPosition(tabFoud)
                        if (position != null) {
                            diaryTab.setCurrentPosition(position, 0)
                        }

                        // Assumes the matching tab holds an AnonymousFgm. Any other fragment makes
                        // the cast throw, and the exception reaches handleException.
                        val anonyFgm = tabFoud.fragment as AnonymousFgm
                        anonyFgm.mRv.recyclerBinder.loadNew()
                    }
                }
                "notify_create" -> {

                }
                "notify_delay_load" -> {

                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)

        when (v.id) {
            R.id.btn_app_topbar_right_txt -> {
                if (isBusy) {
                    return
                }
            }
        }
    }

}
