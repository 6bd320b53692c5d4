/*
 * Private screen that holds two pages in a view pager: the "all" list (AnonymousFgmV4) at index 0
 * and a collection list (AnonymousCollectFgm) at index 1. Two header layouts switch between the
 * pages, and their selected state follows the current page. A card with a front image and a back
 * layout flips once through flipOrReload; every later call reloads the first page's list instead.
 * Bus notifications either change the header title and forward a refresh to AnonymousFgmV4, or
 * reload a named tab.
 */
package com.valnefen.depression.fragment.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation.ClickAnnotation
import annotations.ViewAnnotation.FindAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.dialog.PrivateDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.anonymous.AnonymousCollectFgm
import com.valnefen.depression.fragment.anonymous.AnonymousFgmV4
import entities.NotifyUpdateEntity
import event.bus.EventBus
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CImageView
import view.CLinearLayout
import view.CTextView
import view.CViewPager

/**
 * 私密
 */
class PrivateHomeFgmV4 : BaseFragment() {

    @FindAnnotation(id = R.id.vp_app)
    lateinit var viewPager: CViewPager

    @FindAnnotation(id = R.id.tv_private1)
    lateinit var allTitle: CTextView

    @FindAnnotation(id = R.id.lyo_private_all, click = true)
    lateinit var allLayout: View

    @FindAnnotation(id = R.id.lyo_private_often, click = true)
    lateinit var oftenLayout: View

    lateinit var tabAdapter: CTabPagerAdapter

    // 背德看背面
    @FindAnnotation(id = R.id.lyo_diary_back)
    private var backLayout: CLinearLayout? = null

    // 背德看正面
    @FindAnnotation(id = R.id.lyo_diary_front)
    private var frontImage: CImageView? = null

    /**
     * Both animators are created in setupFlipCamera and stay null until initView has run.
     */
    private var flipOutAnimator: AnimatorSet? = null
    private var flipInAnimator: AnimatorSet? = null
    /**
     * Set only by flipOrReload and never cleared here, so the flip plays at most once per fragment
     * instance.
     */
    private var animationStarted = false

    private fun setupFlipCamera() {
        flipOutAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out) as AnimatorSet
        flipInAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet
        val scale = resources.displayMetrics.density * R.integer.anim_length
        frontImage?.setCameraDistance(scale)
        backLayout?.setCameraDistance(scale)
    }

    /**
     * If the animators are still null, the safe calls skip the animation but the flag is still
     * set. From then on, every call only reloads the list.
     */
    fun flipOrReload() {
        if (animationStarted) {
            // 动画已经执行过了，则刷新列表
            try {
                // Assumes page 0 is the AnonymousFgmV4 added in initView. If tabAdapter is not yet
                // initialized or the cast fails, the exception is swallowed and the call does
                // nothing.
                val currentFgm = tabAdapter.getItem(0) as AnonymousFgmV4
                currentFgm.recyclerView?.recyclerBinder?.loadNew()
            } catch (e: Exception) {

            }
            return
        }

        // The front rotates out while the back rotates in, and both are started together so the
        // two halves of the flip stay in step.
        flipOutAnimator?.setTarget(frontImage)
        flipInAnimator?.setTarget(backLayout)
        flipOutAnimator?.start()
        flipInAnimator?.start()
        animationStarted = true
    }

    /**
     * Clears both headers so that only one is marked after onPageSelected sets the new page's
     * header.
     */
    fun clearTabSelection() {
        allLayout.isSelected = false
        oftenLayout.isSelected = false
    }

    override fun initView() {
        super.initView()
        frontImage?.setMappingValue(UserEntity.getLoginUser().optString("private_url"))
        setupFlipCamera()

        tabAdapter = CTabPagerAdapter(childFragmentManager)
        // The order of the tabs fixes the indexes used elsewhere. Index 0 is this list, used by
        // flipOrReload, onPageSelected and lyo_private_all; index 1 is the collection list.
        val allFgm = FragmentEntry(getString(R.string.str_app_text20173), AnonymousFgmV4())
        tabAdapter.addTab(allFgm)
        tabAdapter.addTab(FragmentEntry(getString(R.string.str_app_text20174), AnonymousCollectFgm()))
        viewPager.adapter = tabAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Fires on swipes and on setCurrentItem calls from header taps, so the header
            // highlight always follows the visible page.
            override fun onPageSelected(position: Int) {
                // 显示当前选中的Tab
                when (position) {
                    0 -> {
                        clearTabSelection()
                        allLayout.isSelected = true
                    }
                    1 -> {
                        clearTabSelection()
                        oftenLayout.isSelected = true
                    }
                }
            }
        })

        // 修改默认选中色
        allLayout.isSelected = true
    }

    /**
     * The annotation lists iv_private_menu, and onViewClick answers that click by opening
     * PrivateDialog.
     */
    @ClickAnnotation(id = [R.id.iv_private_menu])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_private_home_v4)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notify: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notify)
            when (notify.notifyTag) {
                "notify_refresh" -> {
                    // A null or empty title is passed on unchanged. Otherwise every full-width ＃
                    // is removed, so "＃sleep＃" becomes "sleep", and that cleaned text is both
                    // shown in allTitle and forwarded.
                    var title = notify.obj as String?
                    if (!title.isNullOrEmpty()) {
                        title = title.replace("＃", "")
                    }
                    allTitle.text = title
                    // 显示搜索类型或标签
                    // 刷新当前页列表数据
                    EventBus.post(AnonymousFgmV4::class.java, "notify_refresh", title)
                }
                "notify_reload" -> {
                    // notify.obj must be a tab name. If the name resolves to the collection tab,
                    // its fragment fails the AnonymousFgmV4 cast, and the exception lands in
                    // handleException.
                    val tabFoud = tabAdapter.findTab(notify.obj as String)

                    val anonyFgm = tabFoud.fragment as AnonymousFgmV4
                    anonyFgm.recyclerView?.recyclerBinder?.loadNew()
                }
                "notify_create" -> {

                }
                "notify_show_all" -> {

                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)

        when (v.id) {
            R.id.iv_private_menu -> {
                val dialog = PrivateDialog(this)
                dialog.showDialog()
            }
            // Header taps only move the pager with a smooth scroll; the header highlight is then
            // updated by onPageSelected.
            R.id.lyo_private_all -> {
                viewPager.setCurrentItem(0, true)
            }
            R.id.lyo_private_often -> {
                viewPager.setCurrentItem(1, true)
            }
            R.id.btn_app_topbar_right_txt -> {
                if (isBusy) {
                    return
                }
            }
        }
    }

}
