/*
 * Shows a message list and a private home screen as two swipeable pages under a sliding tab strip,
 * with the message list at index 0 and the private home screen at index 1. initView builds the
 * pager adapter on childFragmentManager and links the pager to the tab strip. A page listener then
 * shows the top-bar right icon only on page 1 and reloads the page-1 screen each time it is
 * selected. Tapping that icon opens an anonymous-info screen unless the base reports it is busy.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.fragment.anonymous.AnonymousInfoFgm
import com.valnefen.depression.fragment.home.PrivateHomeFgmV4
import entities.NotifyUpdateEntity
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CImageView
import view.CSlidingTab
import view.CViewPager

class MessageHomeFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.vp_index)
    lateinit var viewPager: CViewPager
    @ViewAnnotation.FindAnnotation(id = R.id.st_index)
    lateinit var slidingTab: CSlidingTab
    private val messageFgm: MessageFgm = MessageFgm()
    private val privateHomeFgm: PrivateHomeFgmV4 = PrivateHomeFgmV4()
    lateinit var adapter: CTabPagerAdapter

    /**
     * Clicks are registered for both ids, but onViewClick acts only on the icon id, so a tap on
     * tv_unreadCount reaches only the base handler.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.btn_app_topbar_right_ic1, R.id.tv_unreadCount])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_msg_home)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        rightIconView1 = findViewById(R.id.btn_app_topbar_right_ic1)
        rightIconView1?.setOnClickListener(clickListener)
        adapter = CTabPagerAdapter(childFragmentManager)
        // The embedded message screen hides its own top bar, so only this host's top bar, with its
        // right icon, shows above both pages.
        messageFgm.hideTopBar()
        // Tab order fixes the page positions the listener checks: this entry is position 0, and
        // the next one is position 1.
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20002), messageFgm))
        adapter.addTab(
            FragmentEntry(
                getString(R.string.str_app_text20083),
                privateHomeFgm
            )
        )
        viewPager.adapter = adapter
        slidingTab.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // position is the leftmost page in view. Swiping from 0 toward 1 keeps position 0,
                // so the icon stays hidden until page 1 fully settles. Dragging back from 1
                // reports 0 at once, so the icon hides as soon as the drag starts.
                when (position) {
                    1 -> {
                        rightIconView1?.setImageResource(R.drawable.b1_recordx2)
                        rightIconView1?.setVisibility(View.VISIBLE)
                    }
                    0 -> {
                        rightIconView1?.setVisibility(View.GONE)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Runs on every selection of page 1, not only the first, so returning to that tab
                // always flips or reloads it.
                if (position == 1) privateHomeFgm.flipOrReload()
            }
        })
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        try {
            super.onViewClick(v)
            when (v.id) {
                R.id.btn_app_topbar_right_ic1 -> {
                    // Returns early while the base reports busy, so no second screen is started on
                    // top of ongoing work.
                    if (isBusy()) return
                    startFragment2(AnonymousInfoFgm())
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
