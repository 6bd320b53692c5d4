/*
 * Shows the recommend list narrowed to a label. It titles itself with the official label, reloads
 * in place when a new label arrives, and always uses the lyo_recommend layout.
 */
package com.valnefen.depression.fragment.recommend

import android.view.View
import com.valnefen.depression.R
import com.valnefen.depression.dialog.LabelDialog
import entities.NotifyUpdateEntity

class RecommendFgm2 : RecommendFgmV4() {
    override fun initView() {
        super.initView()

        // The title drops the % wrappers; for example, "%sleep%" shows as "sleep".
        setTitle(officialLabels.replace("%", ""))
        rightIconView1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val dialog = LabelDialog(this@RecommendFgm2)
                dialog.show()
            }
        })

        // Starts with a fresh adapter and a first-page load using the labels set before opening.
        homeRecycle.recyclerBinder.initAdapter()
        homeRecycle.recyclerBinder.loadNew()
    }

    override fun onNotifyUpdate(entity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(entity)

            val tag: String? = entity.notifyTag
            // Unlike RecommendFgm, a new label reloads this screen instead of opening another one.
            if (tag == "notify_refresh") {
                val label: String = "%" + entity.obj + "%"
                labels = label
                officialLabels = "%"
                homeRecycle.recyclerBinder.loadNew()
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    /**
     * layoutId is ignored.
     */
    override fun setContentView(layoutId: Int) {
        super.setContentView(R.layout.lyo_recommend)
    }
}
