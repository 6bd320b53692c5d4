/*
 * Builds the home screen's pager of eight tab fragments under a sliding tab strip and reacts to
 * each tab shown. A few tabs turn their card over, and the rest are told through EventBus to load.
 * Leaving the first tab installs a back-press handler that returns to it. The release button opens
 * a dialog whose four entries each start another screen.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation
import base.BaseActivity
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.dialog.ReleaseDialog
import com.valnefen.depression.fragment.diary.ActivityListFgm
import com.valnefen.depression.fragment.diary.DiaryFgm
import com.valnefen.depression.fragment.group.GroupListFgm
import com.valnefen.depression.fragment.home.DiaryHomeFgmV3
import com.valnefen.depression.fragment.home.QuestionsReleaseFgm
import com.valnefen.depression.fragment.home.RecommendReleaseFgm
import com.valnefen.depression.fragment.home.UserListFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.fragment.recommend.RecommendFgm
import event.bus.EventBus
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CSlidingTab
import view.CViewPager

/**
 * 首页: the tabs of the logged-in member and the publish menu. A tab loads (or turns its card over)
 * when it is first shown; away from the first tab, back returns to it.
 */
class IndexV4Fgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.vp_index)
    lateinit var viewPager: CViewPager
    @ViewAnnotation.FindAnnotation(id = R.id.st_index)
    lateinit var slidingTab: CSlidingTab
    lateinit var adapter: CTabPagerAdapter

    /**
     * The release button named here is the view whose taps reach onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.iv_index_release])
    override fun onCreate(savedInstanceState: Bundle?) {
        // As on the other screens here, the layout is set before super.onCreate runs.
        setContentView(R.layout.lyo_index_v4)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        // childFragmentManager ties the tab fragments to this fragment rather than to the
        // activity.
        adapter = CTabPagerAdapter(childFragmentManager)
        adapter.addTab(FragmentEntry(getString(R.string.str_app_recommend), RecommendFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_talk), DiaryFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20133), DiaryHomeFgmV3()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20118), GroupListFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20208), SecretFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20002), MessageHomeFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_text20009), MineUserDetailFgm()))
        adapter.addTab(FragmentEntry(getString(R.string.str_app_user_cards), UserListFgm()))
        // every tab stays alive, so each turns its card over and loads once
        viewPager.offscreenPageLimit = adapter.count
        viewPager.adapter = adapter
        slidingTab.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showTab(position)
            }
        })
        // Posting waits until the pager has laid out its pages. The page listener fires only on a
        // change, so the first shown tab is handled here.
        viewPager.post {
            // the tabs are roots here: their back buttons would close the app
            for (i in 0 until adapter.count) (adapter.getItem(i) as BaseFragment).hideBackBtn()
            showTab(viewPager.currentItem)
        }
    }

    private fun showTab(position: Int) {
        val tab = adapter.getItem(position) as BaseFragment
        // The diary, diary home and user-list tabs are turned over directly. Any other tab gets
        // "notify_delay_load" posted to its class 200 ms later.
        when (tab) {
            is DiaryFgm -> tab.flip()
            is DiaryHomeFgmV3 -> tab.flip()
            is UserListFgm -> tab.flipCard()
            else -> EventBus.postDelayed(tab.javaClass, "notify_delay_load", null, 200)
        }
        // Example: selecting tab 3 sets a handler that jumps to tab 0, and that jump calls
        // showTab(0), which clears the handler again.
        addBackPressInterceptor(if (position == 0) null else BaseActivity.BackPressInterceptor {
            viewPager.currentItem = 0
            false
        })
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.iv_index_release -> {
                // A busy screen ignores the button, so no dialog opens while it is held.
                if (isBusy()) return
                val dialog = ReleaseDialog(this)
                // Each choice closes the dialog first; a view id outside the four does nothing
                // more.
                val choices = View.OnClickListener { choice ->
                    dialog.dismissDialog()
                    when (choice.id) {
                        R.id.tv_release_recommend -> startFragment2(RecommendReleaseFgm())
                        R.id.tv_release_activity -> startFragment2(ActivityListFgm())
                        R.id.tv_release_question -> startFragment2(QuestionsReleaseFgm())
                        R.id.tv_release_record -> startFragment2(RecordManageFgm())
                    }
                }
                // One listener serves all four entries and tells them apart by view id.
                for (id in intArrayOf(R.id.tv_release_recommend, R.id.tv_release_activity, R.id.tv_release_question, R.id.tv_release_record)) {
                    dialog.findViewById2(id).setOnClickListener(choices)
                }
                dialog.showDialog()
            }
        }
    }
}
