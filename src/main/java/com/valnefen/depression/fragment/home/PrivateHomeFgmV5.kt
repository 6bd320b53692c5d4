/*
 * Hosts a view pager with two child pages, AnonymousFgmV4 at index 0 and AnonymousCollectFgm at
 * index 1, with two header buttons that mirror it. Tapping a button moves the pager, and each page
 * change sets the selected state of exactly one button. Notifications drive the rest:
 * "notify_reload" finds a tab by the string it carries and reloads its list, and "notify_refresh"
 * cleans the text it carries, shows it as the title and forwards it to AnonymousFgmV4 over
 * EventBus.
 */
package com.valnefen.depression.fragment.home

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import annotations.ViewAnnotation
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.dialog.PrivateDialog
import com.valnefen.depression.fragment.anonymous.AnonymousCollectFgm
import com.valnefen.depression.fragment.anonymous.AnonymousFgmV4
import entities.NotifyUpdateEntity
import event.bus.EventBus
import obj.CTabPagerAdapter
import obj.FragmentEntry
import view.CTextView
import view.CViewPager

class PrivateHomeFgmV5 : BaseFragment() {

    /**
     * 全部日志按钮容器
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_private_all, click = true)
    lateinit var lyoPrivateAll: View

    /**
     * 常用按钮容器
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_private_often, click = true)
    lateinit var lyoPrivateOften: View

    @ViewAnnotation.FindAnnotation(id = R.id.vp_app)
    lateinit var appViewPager: CViewPager

    @ViewAnnotation.FindAnnotation(id = R.id.tv_private1)
    lateinit var tvPrivateTitle: CTextView

    //tab内容适配
    lateinit var tabAdapter: CTabPagerAdapter

    /**
     * Clears both buttons so that callers can then select exactly one.
     */
    fun clearSelection() {
        lyoPrivateAll.isSelected = false
        lyoPrivateOften.isSelected = false
    }

    override fun initView() {
        super.initView()

        // The child fragment manager nests the tab pages in this fragment, and the order of addTab
        // sets the pager indices that onPageSelected and onViewClick rely on.
        tabAdapter = CTabPagerAdapter(childFragmentManager)
        val entity = FragmentEntry(getString(R.string.str_app_text20173), AnonymousFgmV4())
        tabAdapter.addTab(entity)
        tabAdapter.addTab(FragmentEntry(getString(R.string.str_app_text20174), AnonymousCollectFgm()))
        appViewPager.adapter = tabAdapter

        appViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Page 0 selects the all button and page 1 the often button; any other index leaves
            // the selection unchanged.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        clearSelection()
                        lyoPrivateAll.isSelected = true
                    }
                    1 -> {
                        clearSelection()
                        lyoPrivateOften.isSelected = true
                    }
                    else -> {
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The listener does not fire for the page shown at start, so the first button is selected
        // here by hand to match page 0.
        lyoPrivateAll.isSelected = true;
        // Any exception from the cast or the load is caught and ignored, so initView still
        // completes and the first page is simply not preloaded.
        try {
            val mFragment = (tabAdapter.getItem(0) as AnonymousFgmV4)
            if (mFragment.recyclerView != null) {
                mFragment.recyclerView!!.recyclerBinder?.loadNew()
            }
        } catch (e: Exception) {

        }
    }



    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.btn_app_topbar_right_txt -> {
                if (checkAvailable()) {
                }
            }
            // Both buttons scroll smoothly, and the page listener above then updates which button
            // is selected.
            R.id.lyo_private_all -> appViewPager.setCurrentItem(0, true)
            R.id.lyo_private_often -> appViewPager.setCurrentItem(1, true)
            R.id.iv_private_menu -> {
                val dialog = PrivateDialog(this)
                dialog.showDialog()

            }

        }
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.btn_app_topbar_right_txt, R.id.iv_private_menu])
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so it is already in place when the base
        // onCreate runs.
        setContentView(R.layout.lyo_private_home_v4)
        super.onCreate(savedInstanceState)
    }


    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A null tag returns at once and ignores the notification.
            when (notifyUpdateEntity.notifyTag ?: return) {
                "notify_create" -> {

                }
                "notify_show_all" -> {
                }
                "notify_reload" -> {
                    // The payload is read as a nullable String and used as the key for findTab; a
                    // tab that is not an AnonymousFgmV4 throws on the cast and ends in
                    // handleException.
                    val dataClass = notifyUpdateEntity.obj as String?
                    val entity = tabAdapter.findTab(dataClass)
                    val mFragment = entity.fragment as AnonymousFgmV4
                    mFragment.recyclerView?.recyclerBinder?.loadNew()
                }
                "notify_refresh" -> {
                    // A wrong payload type throws here and is passed to handleException.
                    var txt: String? = notifyUpdateEntity.obj as String?
                    if (!txt.isNullOrEmpty()) {
                        // Removes every full-width ＃, so "＃abc＃" becomes "abc"; null or empty text
                        // skips this and is set as the title unchanged.
                        txt = txt.replace("＃", "")
                    }
                    tvPrivateTitle.text = txt
                    // Forwards the cleaned text, under the same tag, to AnonymousFgmV4.
                    EventBus.post(AnonymousFgmV4::class.java, "notify_refresh", txt)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
