/*
 * A diary home screen with two fixed tabs instead of server categories, and a card that flips from
 * front to back. initView loads the flip animators and shows the logged-in user's "essay_url" on
 * the front face. flip() plays the flip the first time only and builds the tabs on every call. A
 * "notify_refresh" update rebuilds the tabs, and "notify_position" selects a tab and then tells
 * NewDiaryFgmV3 pages to refresh.
 */
package com.valnefen.depression.fragment.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.diary.NewDiaryFgmV3
import entities.NotifyUpdateEntity
import event.bus.EventBus
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CImageView
import view.CLinearLayout
import view.CSlidingTab
import view.CViewPager

class DiaryHomeFgmV3 : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var cardFront: CImageView? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_back)
    lateinit var cardBack: CLinearLayout

    @ViewAnnotation.FindAnnotation(id = R.id.st_diary)
    lateinit var slidingTab: CSlidingTab

    @ViewAnnotation.FindAnnotation(id = R.id.vp_app)
    lateinit var viewPager: CViewPager

    lateinit var adapter: CTabPagerAdapter

    /**
     * Both animators stay null until setupCardFlip runs from initView, so calling flip() earlier
     * plays no animation but still loads the tabs.
     */
    private var frontOutAnimator: AnimatorSet? = null
    private var backInAnimator: AnimatorSet? = null
    /**
     * Set after the first flip, so the card animates once per fragment instance.
     */
    private var flipped = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_diary_home)
        super.onCreate(savedInstanceState)
    }
    override fun initView() {
        super.initView()
        setupCardFlip()
        cardFront?.setMappingValue(UserEntity.getLoginUser().optString("essay_url"))
    }

    private fun loadTabs() {
        // Every call builds a new adapter with new NewDiaryFgmV3 instances, so each flip or
        // refresh replaces both pages.
        adapter = CTabPagerAdapter(childFragmentManager)
        var fgm = NewDiaryFgmV3()
        // The first page gets label "2" and the second gets "1". Tab titles come from string
        // resources, not from these values.
        fgm.transferData("labels","2")
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20133), fgm))

        fgm = NewDiaryFgmV3()
        fgm.transferData("labels","1")
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20134), fgm))
        viewPager.adapter = adapter
        slidingTab.setViewPager(viewPager)

    }

    private fun setupCardFlip(){
        frontOutAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out) as AnimatorSet
        backInAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet
        val scale = resources.displayMetrics.density * R.integer.anim_length
        cardFront?.cameraDistance = scale
        cardBack.cameraDistance = scale
    }
    fun flip(){
        if(!flipped){
            // The front moves out and the back moves in together, because both sets are started
            // one after the other with no wait between them.
            frontOutAnimator?.setTarget(cardFront)
            backInAnimator?.setTarget(cardBack)
            frontOutAnimator?.start()
            backInAnimator?.start()
            flipped = true
        }
        // Runs on every call, including when the card is already flipped.
        loadTabs()
    }


    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when(notifyUpdateEntity.notifyTag){
                "notify_refresh"->run{
                    loadTabs()
                }
                "notify_position"->run{
                    // obj must be an Int tab index. Anything else throws, and the exception is
                    // passed to handleException before the refresh is posted. The position is set
                    // first, then the pages are told to refresh.
                    slidingTab.setCurrentPosition(notifyUpdateEntity.obj as Int, 0)
                    EventBus.post(NewDiaryFgmV3::class.java,"notify_refresh")
                }
            }
        }catch (e:Exception){
            handleException(e)
        }
    }


    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when(v.id){
            R.id.btn_app_topbar_right_txt -> run {
                // Clicks are ignored while the fragment reports itself busy.
                if(isBusy){
                    return
                }
                startFragment(NewAttentionDiaryFgm())
            }
        }
    }
}
