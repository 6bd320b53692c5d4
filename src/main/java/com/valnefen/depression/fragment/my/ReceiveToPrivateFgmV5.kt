/*
 * Lists the private letters between the logged-in user and another person. Rows use
 * cell_user_private_v5 and load under api_private_communication_list. Each request names the other
 * person as toid. A row opens AnonymousDetailsFgm as CREATE or REPLY, depending on who wrote the
 * letter, and a "notify_create" event reloads the list.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.fragment.anonymous.AnonymousDetailsFgm
import com.valnefen.depression.fragment.anonymous.AnonymousSendFgm
import entities.NotifyUpdateEntity
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

/**
 * 秘密往来 (version 5): the letters between "toid" and "fromid" both ways; a letter opens to be read
 * and answered.
 */
class ReceiveToPrivateFgmV5 : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recordView: CRecyclerView

    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(bundle)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20005))
        recordView.convertViewId = R.layout.cell_user_private_v5
        recordView.recyclerBinder.unique = getString(R.string.api_private_communication_list)
        recordView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // toid is the other one of the two, whichever of them the opener gave as toid
                val toid = contentData.optString("toid")
                // Example: opened with toid set to the user's own id and fromid set to X, the
                // request sends toid X. Opened with toid X, it sends X unchanged.
                maker.putParam("toid", if (FieldInterceptor.isOwner(toid)) contentData.optString("fromid") else toid)
            }
        })
        recordView.recyclerBinder.setConnectCallback(LoadingCallback(this))
        recordView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, vh: ViewHolder?, item: JSONObject, extra: JSONObject?) {
                super.setData(position, vh, item, extra)
                // The click is set on each bind, so a recycled row opens the letter it now shows.
                vh?.itemView?.setOnClickListener {
                    val fragment = AnonymousDetailsFgm()
                    fragment.transferData("privateid", item.optString("privateid"))
                    // A letter whose fromid is the logged-in user opens as CREATE, and any other
                    // letter opens as REPLY.
                    fragment.transferData("type",
                            if (FieldInterceptor.isOwner(item.optString("fromid"))) AnonymousSendFgm.SendType.CREATE
                            else AnonymousSendFgm.SendType.REPLY)
                    startFragment(fragment)
                }
            }
        })
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> recordView.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
