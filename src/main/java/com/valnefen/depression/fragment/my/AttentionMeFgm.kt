/*
 * Shows a list of users who follow the logged-in user, loaded through the recycler view's binder.
 * Before each request, an interceptor adds the current login user ID as the "consumerid"
 * parameter. As each row is bound, a click listener is set on it that opens UserDetailFgm for that
 * row's "ownerid". A "notify_create" update reloads the list.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm

import entities.NotifyUpdateEntity

import obj.ViewHolder

import org.json.JSONObject

import view.CRecyclerView
import app.listener.MakerListener

class AttentionMeFgm: BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView

    class ConsumerIdInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // The ID is read each time a request runs, not once at setup, so it always matches the
            // user logged in at load time.
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }

    override fun initView() {
        super.initView()

        setTitle(getString(R.string.str_app_text20160))

        // Sets the row layout used for each list item.
        recyclerView.convertViewId = R.layout.cell_my_attention_me
        recyclerView.recyclerBinder.unique = getString(R.string.api_relation_attention_me_list)
        recyclerView.recyclerBinder.setMakerIntercept(ConsumerIdInterceptor())
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, viewHolder: ViewHolder?, item: JSONObject, extra: JSONObject?) {
                super.setData(position, viewHolder, item, extra)

                // The listener is set again every time a row is bound, so a reused holder always
                // opens the item it currently shows.
                viewHolder?.itemView?.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Taps are ignored while the fragment reports itself busy.
                        if (this@AttentionMeFgm.isBusy()) return
                        val userDetailFgm = UserDetailFgm()
                        // optString returns an empty string when "ownerid" is absent, and the
                        // detail page then gets that empty ID.
                        val ownerId = item.optString("ownerid")
                        userDetailFgm.ownerId = ownerId
                        this@AttentionMeFgm.startFragment2(userDetailFgm)
                    }
                })
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate, the same order AttentionFgm uses.
        setContentView(R.layout.lyo_lv_base2)

        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag){
                "notify_create" -> {
                    // Only "notify_create" triggers a fresh load; every other tag goes only to the
                    // base handler.
                    recyclerView.recyclerBinder.loadNew()
                }
            }
        } catch (err:Exception){
            // Errors from the base handler or the reload go to handleException and are not passed
            // on to the caller.
            handleException(err)
        }
    }
}
