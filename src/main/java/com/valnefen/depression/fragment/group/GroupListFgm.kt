/*
 * Shows the group list in a recycler whose binder loads the rows itself and adds the logged-in
 * user id as consumerid to each request. ItemDataListener binds each row. Tapping a row opens
 * GroupDetailFgm with that row's JSON. The row's group_add control asks for confirmation before
 * SocialRequestHelper.setGroupMember switches membership. Event-bus notifications drive refreshes:
 * one row by position, a first load when the list is empty, or a full rebind.
 */
package com.valnefen.depression.fragment.group

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

class GroupListFgm : BaseFragment(){
    lateinit var homeRecycle : CRecyclerView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20118))
        hideTopBar()
        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView
        // The interceptor, row listener and loading callback are all attached before initAdapter
        // is called.
        homeRecycle.recyclerBinder.setMakerIntercept(ConsumerIdInterceptor())
        homeRecycle.recyclerBinder.setOnSetDataListener(ItemDataListener())
        homeRecycle.recyclerBinder.setConnectCallback(LoadingCallback(this))
        homeRecycle.recyclerBinder.initAdapter()
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_group_create])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_group_list)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A null tag returns after the base handler has already run; unknown tags fall through
            // with no effect.
            when(notifyUpdateEntity.notifyTag ?: return) {
                "notify_refresh_top" -> {
                    // obj must be a boxed Int row position; anything else throws
                    // ClassCastException, which the catch below passes to handleException.
                    homeRecycle.recyclerBinder.notifyItemChanged(notifyUpdateEntity.obj as Int)
                }

                "notify_create", "notify_delay_load" -> {
                    // Loads only when nothing is shown yet, so repeated create or delayed-load
                    // notices don't reload a filled list.
                    if (homeRecycle.recyclerBinder.isEmpty()) {
                        homeRecycle.recyclerBinder.loadNew()
                    }
                }
                "notify_refresh_on_resume" -> {
                    homeRecycle.recyclerBinder.notifyDataSetChanged()
                }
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
                    // Ignores the tap while the fragment reports itself busy, so repeated taps
                    // don't open several create screens.
                    if (isBusy()) {
                        return
                    }
                   startFragment2(GroupCreateFgm())
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }


    class ConsumerIdInterceptor : MakerListener(){
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // Runs before every request the binder makes, so each page load carries the current
            // login user id under consumerid.
            maker.putParam("consumerid",UserEntity.getLoginUserID())

        }
    }
    inner class ItemDataListener : RecyclerBinder.OnSetDataListener<JSONObject>(){
        /**
         * Runs for each bound row after the base binding; the listeners are set on every bind so
         * they capture that row's item and index.
         */
        override fun setData(index: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {
            super.setData(index,cell,item,entity)

            cell.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var fgm = GroupDetailFgm()
                    fgm.transferData("group", item)
                    startFragment2(fgm)
                }
            })

            cell.findView(R.id.group_add)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // The button's selected state picks the prompt text, and on confirm its
                    // inverse is sent as the new membership flag; for example, a selected button
                    // sends false, along with the row index.
                    ConfirmDialog2.create(
                        activity,
                        "",
                        getString(if (v.isSelected) R.string.str_app_text20137 else R.string.str_app_text20138),
                        object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                SocialRequestHelper.setGroupMember(item,this@GroupListFgm,!v.isSelected,index)
                            }

                        }).showDialog();
                }
            })
        }
    }





}
