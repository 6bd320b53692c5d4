/*
 * Shows two pages in a swipeable pager, with MyAttentionFgm first and AttentionMeFgm second, and a
 * tab for each. Tapping a tab moves the pager to that page. When a page is selected, the
 * page-change listener highlights the matching tab. initView builds the adapter, attaches the
 * listener and then highlights the first tab by hand.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import annotations.ViewAnnotation

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

import entities.NotifyUpdateEntity

import obj.CFragmentPagerAdapter

import view.CTextView
import view.CViewPager

class AttentionFgm: BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.vp_app)
    lateinit var viewPager: CViewPager
    /**
     * click = true sends taps on this tab to onViewClick; the other tab is declared the same way.
     */
    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_my_attention)
    lateinit var myAttentionTab: CTextView
    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_attention_me)
    lateinit var attentionMeTab: CTextView
    /**
     * Pages are added in a fixed order, so page index 0 and 1 line up with the tab positions used
     * in highlightTab and onViewClick.
     */
    lateinit var pagerAdapter: CFragmentPagerAdapter

    private fun resetTabSelection() {
        // Both tabs are cleared first so that at most one stays selected after highlightTab.
        myAttentionTab.isSelected = false
        attentionMeTab.isSelected = false
    }

    // 根据页面位置高亮对应的标签
    private fun highlightTab(position: Int) {
        resetTabSelection()
        // Any position other than 0 or 1 leaves both tabs unselected.
        when (position) {
            0 -> myAttentionTab.isSelected = true
            1 -> attentionMeTab.isSelected = true
        }
    }

    override fun initView() {
        super.initView()
        pagerAdapter = CFragmentPagerAdapter(childFragmentManager)
        pagerAdapter.addFragment(MyAttentionFgm())
        pagerAdapter.addFragment(AttentionMeFgm())
        viewPager.adapter = pagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // ViewPager calls this both after a swipe and after currentItem is changed in
            // onViewClick, so the highlight follows either path.
            override fun onPageSelected(position: Int) {
                try {
                    highlightTab(position)
                } catch (err:Exception){
                    handleException(err)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // The initial page 0 is not reported through onPageSelected, so the first tab is
        // highlighted here directly.
        myAttentionTab.isSelected = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is assigned before the base onCreate runs.
        setContentView(R.layout.lyo_attention)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag){
                "notify_create" -> {
                }
            }
        } catch (err:Exception){
            handleException(err)
        }
    }

    override fun onViewClick(view: View) {
        super.onViewClick(view)
        when(view.id){
            R.id.tv_attention_me -> {
                // For example, tapping the follows-me tab sets page 1, then onPageSelected(1)
                // highlights that tab.
                viewPager.currentItem = 1
            }
            R.id.tv_my_attention -> {
                viewPager.currentItem = 0
            }
        }
    }
}
