/*
 * Shows the activity list by reusing the parent diary list screen with its own layout and list
 * query, and opens the activity release page when the create button is tapped.
 */
package com.valnefen.depression.fragment.diary

import android.view.View

import com.valnefen.depression.R
import com.valnefen.depression.fragment.ActivityReleaseFgm

import entities.NotifyUpdateEntity

/**
 * 活动列表
 */
class ActivityListFgm : NewDiaryFgmV3() {

    /**
     * 初始化视图
     */
    override fun initView() {
        super.initView()
        // 修改查询条件
        homeRecycle.getRecyclerBinder().setUnique(getString(R.string.api_activity_list))
        findViewById<View>(R.id.lyo_group_create).setOnClickListener(clickListener)
    }

    override fun setContentView(resId: Int) {
        // resId is ignored: whatever layout is asked for, this screen always uses
        // lyo_activity_list.
        super.setContentView(R.layout.lyo_activity_list)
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

    override fun onViewClick(view: View?) {
        try {
            super.onViewClick(view)
            when (view?.id) {
                R.id.lyo_group_create -> {
                    // A tap is dropped while the fragment reports busy, so a double tap cannot
                    // open two release pages.
                    if (isBusy()) return
                    startFragment2(ActivityReleaseFgm())
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

}
