/*
 * Follows the label dialog's flow, but slides from the left and adds "type" 12000 to requests.
 * Before the binder hands a response to its adapter, AddFirstItemCallback inserts a row named from
 * a string resource at index 0, so that row heads the list. Tapping any row, the inserted one
 * included, posts its name as "notify_refresh" to the fragment's class and closes the dialog.
 */
package com.valnefen.depression.dialog

import android.view.View
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

/**
 * 弹窗: 列表选择器
 **/
class PrivateDialog(fgm: BaseFragment) : SlideLeftDialog(fgm.activity, R.layout.dia_private) {

    /** 列表 */
    private val appList = findViewById2(R.id.lv_app) as CRecyclerView

    init {
        init(fgm)
    }

    private fun init(fragment: BaseFragment) {
        appList.recyclerBinder.setMakerIntercept(PrivateTypeInterceptor())
        // This is set before loadNew, so the first response already gets the extra row.
        appList.recyclerBinder.setConnectCallback(AddFirstItemCallback(fragment))
        appList.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, holder: ViewHolder?, item: JSONObject?, extra: JSONObject?) {
                super.setData(position, holder, item, extra)
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        EventBus.post(fragment::class.java, "notify_refresh", item?.optString("name"))
                        onDismiss()
                    }
                })
            }
        })
        appList.recyclerBinder.loadNew()
    }

    class PrivateTypeInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("type", 12000)
        }
    }

    class AddFirstItemCallback(private val fragment: BaseFragment) : RecyclerBinder.RecyclerConnectCallback() {
        override fun beforeAdapter(first: Boolean, response: NetResponse?) {
            // The first flag is not checked, so every response passed here gets the row at index 0
            // of its own list.
            super.beforeAdapter(first, response)
            val any = JSONObject()
            any.put("name", fragment.getString(R.string.str_app_text20173))
            // A null response or a null list gets nothing added.
            response?.list?.add(0, any)
        }
    }
}
