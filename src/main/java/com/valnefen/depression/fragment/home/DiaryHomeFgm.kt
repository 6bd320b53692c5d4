/*
 * Shows a diary home screen made of a card with front and back faces and a sliding tab strip over
 * a pager, with tabs that come from a server category list. The category request runs only when a
 * "notify_refresh" update arrives. Its success callback builds a fresh adapter holding one
 * NewDiaryFgm per category, sets it on the pager and then attaches the tab strip. initView sets
 * the card faces' camera distance, and the top bar's right button opens NewAttentionDiaryFgm
 * unless the fragment is busy.
 */
package com.valnefen.depression.fragment.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.fragment.diary.NewDiaryFgm
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CImageView
import view.CLinearLayout
import view.CSlidingTab
import view.CViewPager

class DiaryHomeFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var cardFront: CImageView? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_back)
    private  var cardBack: CLinearLayout? = null

    @ViewAnnotation.FindAnnotation(id = R.id.st_diary)
    lateinit var slidingTab: CSlidingTab

    @ViewAnnotation.FindAnnotation(id = R.id.vp_app)
    lateinit var viewPager: CViewPager

    lateinit var adapter: CTabPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_diary_home)
        super.onCreate(savedInstanceState)
    }
    override fun initView() {
        super.initView()
        setupCardFlip()
    }

    //loadcategories
    private fun loadCategories() {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_category_diary_get))
        maker.setListener(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                // A new adapter is built on every success, so repeated refreshes replace the tabs
                // instead of appending to them. A null or empty list leaves the pager with an
                // adapter that holds no tabs.
                adapter = CTabPagerAdapter(childFragmentManager)
                response?.list?.forEach {
                    val fgm = NewDiaryFgm()
                    // Each category's "labels" value is handed to its page and also used as that
                    // tab's title.
                    fgm.transferData("labels",it.optString("labels"))
                    adapter.addTab(FragmentEntry(it.optString("labels"), fgm))
                }
                // The pager gets the adapter before setViewPager, so the strip is attached to a
                // pager that already holds the new pages.
                viewPager.adapter = adapter
                slidingTab.setViewPager(viewPager)
            }
        })
        maker.execute()
    }

    private fun setupCardFlip( ) {
        val frontOutAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out) as AnimatorSet
        val backInAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet
        // Both faces get the same camera distance, scaled by screen density. Either face may be
        // null, hence the safe calls.
        val scale = resources.displayMetrics.density * R.integer.anim_length
        cardFront?.cameraDistance = scale
        cardBack?.cameraDistance = scale

    }


    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when(notifyUpdateEntity.notifyTag){
                "notify_refresh"->run{
                    loadCategories()
                }
            }
        }catch (e:Exception){
            // Exceptions from the base handler or from starting the request go to handleException
            // instead of propagating.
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
