/*
 * Pager adapter over JSONObject items that keeps a fixed pool of nine inflated views and picks one
 * by position modulo the pool size. Each bound view first gets its item applied through its bind
 * attributes, then the subclass bindItem adds its own setup. destroyItem swaps the removed slot
 * for a fresh inflation.
 */
package com.valnefen.depression.adapter

import android.view.View
import android.view.ViewGroup

import app.host.BindAttrsHolder

import data.JsonCache

import obj.CApplication
import obj.CPagerAdapter

import org.json.JSONObject

import utils.ViewUtil

/**
 * 围绕PagerView的adapter（CPagerAdapter）
 * 创建view的池子，循环复用view，并绑定对应的数据
 */
abstract class PagerListAdapter(layoutId: Int) : CPagerAdapter<JSONObject>(CApplication.appContext,layoutId) {
    init {
        var i = 0
        // The pool holds 9 views; position 10 maps to slot 1, which it shares with positions 1 and
        // 19.
        while (i < 9) {
            views.add(ViewUtil.inflate(layoutId, null))
            i++
        }
    }


    abstract fun bindItem(view: View, position: Int)
    override fun bindView(container: ViewGroup, view: View, pos: Int) {
        // The layout root must implement BindAttrsHolder, or this cast throws.
        val holder = view as BindAttrsHolder
        holder.bindAttrs.applyData(JsonCache.instance.getByPath(null, getItem(pos)))
        bindItem(view,pos)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view = views[position % views.size]
        bindView(container, view, position)
        container.addView(view, 0)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        listener?.onItemDestroy(position, `object`)
        container.removeView(views[position % views.size])
        // The next position that maps to this slot gets a newly inflated view, not the one just
        // removed.
        views[position % views.size] = ViewUtil.inflate(layoutId, null)
    }

    // ***********************************************************************************************
    // adapter区
    // ***********************************************************************************************
    fun addItems(objects: List<JSONObject>) {
        // Appends without clearing existing items, then refreshes the whole pager.
        items.addAll(objects)
        notifyDataSetChanged()
    }
}
