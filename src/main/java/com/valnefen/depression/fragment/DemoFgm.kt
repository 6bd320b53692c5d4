/*
 * Shows the lyo_test layout and passes notifications and clicks on to the base fragment; the
 * branches for the notify_create tag and for clicks add no behaviour of their own.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import entities.NotifyUpdateEntity

class DemoFgm : BaseFragment() {

    override fun initView() {
        super.initView()
    }

    override fun onCreate(bundle: Bundle?) {
        // The layout is set before super.onCreate, in the same order as the other fragments.
        setContentView(R.layout.lyo_test)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        // Any exception from the base handler goes to handleException and is not thrown further.
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {

                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View) {
        super.onViewClick(view)
        when (view.id) {
            else -> {

            }
        }
    }
}
