/*
 * Hands ViewPager the given views as pages, each view serving as its own page key; a null list
 * gives no pages.
 */
package com.valnefen.depression.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The guide's pages, one inflated view each.
 */
class GuideViewPagerAdapter(private val pages: List<View?>?) : PagerAdapter() {

    override fun getCount(): Int = pages?.size ?: 0

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page is added as it is, so a null entry throws, and so does a view that already has
        // another parent.
        val page = pages!![position]!!
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
