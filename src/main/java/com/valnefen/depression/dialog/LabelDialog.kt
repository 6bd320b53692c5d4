/*
 * Shows a slide-in list of labels loaded through the recycler binder, with "type" 11000 added to
 * every request. Tapping a row posts its "name" as "notify_refresh" to the opening fragment's
 * class on the event bus and closes the dialog.
 */
package com.valnefen.depression.dialog

import android.view.View
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import event.bus.EventBus
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

/**
 * 弹窗: 标签选择器
 **/
class LabelDialog(fgm: BaseFragment) : SlideRightDialog(fgm.activity, R.layout.dia_label) {

    /** 列表 */
    private val appList = findViewById2(R.id.lv_app) as CRecyclerView

    init {
        init(fgm)
    }

    private fun init(fragment: BaseFragment) {
        // The interceptor is set before loadNew, so the first request already carries the type
        // parameter.
        appList.recyclerBinder.setMakerIntercept(LabelTypeInterceptor())
        appList.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, holder: ViewHolder?, item: JSONObject?, extra: JSONObject?) {
                super.setData(position, holder, item, extra)
                // The listener is reset each time a row is bound, so a reused holder posts the
                // item it currently shows.
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // The post is addressed by the fragment's class, not the instance. A null
                        // item posts null.
                        EventBus.post(fragment::class.java, "notify_refresh", item?.optString("name"))
                        onDismiss()
                    }
                })
            }
        })
        appList.recyclerBinder.loadNew()
    }

    class LabelTypeInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("type", 11000)
        }
    }
}
