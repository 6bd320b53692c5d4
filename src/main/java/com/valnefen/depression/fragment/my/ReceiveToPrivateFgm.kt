/*
 * Shows the private messages between the fromid and toid passed in through transferData, and opens
 * a message's details when a row is tapped. Both ids are read from contentData each time a list
 * request is built. fromid is read again on a tap to choose the details mode. The right icon is
 * shown and wired to the shared clickListener. A "notify_create" update reloads the list.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.fragment.anonymous.AnonymousDetailsFgm
import com.valnefen.depression.fragment.anonymous.AnonymousSendFgm
import entities.NotifyUpdateEntity
import obj.ViewHolder
import org.json.JSONObject
import view.CFragment
import view.CRecyclerView

class ReceiveToPrivateFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recordView: CRecyclerView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20005))
        // Shows the right-side icon and routes its taps to clickListener.
        rightIconView1.setImageResource(R.drawable.b4_more_3x)
        rightIconView1.visibility = View.VISIBLE
        rightIconView1.setOnClickListener(clickListener)

        recordView.convertViewId = R.layout.cell_user_private_v5
        recordView.recyclerBinder.unique = getString(R.string.api_private_list_receive_v2)
        // Reads contentData when each request is built, so both ids must be transferred before the
        // first load; a missing key is sent as an empty string through optString.
        recordView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("toid", contentData.optString("toid"))
                maker.putParam("fromid", contentData.optString("fromid"))
            }
        })
        recordView.recyclerBinder.emptyMessage =
            "无更多消息"
        recordView.recyclerBinder.setOnSetDataListener(object :RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, vh: ViewHolder?, item: JSONObject, extra: JSONObject?) {
                super.setData(position, vh, item, extra)
                vh?.itemView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View) {
                        val fragment: CFragment = AnonymousDetailsFgm()
                        // Passes the tapped message's privateid along with the mode.
                        fragment.transferData("privateid", item.optString("privateid"))
                        // The mode depends on this screen's fromid, not on the row: CREATE when
                        // FieldInterceptor.isOwner accepts it, otherwise REPLY.
                        fragment.transferData(
                            "type",
                            if (FieldInterceptor.isOwner(contentData.optString("fromid"))) AnonymousSendFgm.SendType.CREATE
                            else AnonymousSendFgm.SendType.REPLY
                        )
                        startFragment(fragment)
                    }
                })
            }
        })
    }

    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Only "notify_create" triggers a reload; other tags are ignored, and exceptions go to
            // handleException.
            when(notifyUpdateEntity.notifyTag){
                "notify_create" -> recordView.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        try {
            // A null view returns at once; with no branches, clicks are handled only by the base
            // class, and the right icon uses clickListener instead.
            when(view?.id ?: return){

            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
