/*
 * Avatar picker popup. A recycler lists avatars loaded over the network, and one extra add entry
 * is appended after each load. Tapping an avatar posts its url on the EventBus as notify_choice
 * for the fragment's class. Tapping the add entry opens the photo picker with a 200x200 crop and
 * posts the chosen path the same way. Either way, the dialog starts closing right after the tap.
 */
package com.valnefen.depression.dialog

import android.view.View

import app.listener.MakerListener

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import com.belmero.baselibrary.dialog.AnimatedDialog
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

import event.bus.EventBus

import net.NetResponse

import obj.ViewHolder

import org.json.JSONObject

import view.CRecyclerView

/**
 * 头像选择
 */
class AvatarChoiceDialog(fgm: BaseFragment) : AnimatedDialog(fgm.activity,R.layout.dia_avatar_choise) {
    /**
     * Declared above the init block so it is already set when init runs, because property
     * initializers and init blocks run in order.
     */
    val recyclerView = findViewById2(R.id.lv_app) as CRecyclerView
    init {

        // The hooks are registered before loadNew at the end of init, so the first request and its
        // result pass through them.
        recyclerView.recyclerBinder.setMakerIntercept(AvatarMakerIntercept())
        recyclerView.recyclerBinder.setConnectCallback(object : RecyclerBinder.RecyclerConnectCallback() {
            // 增加最后一个添加按钮
            override fun afterAdapter(success: Boolean, response: NetResponse?) {
                super.afterAdapter(success, response)
                // The append does not check success, so whenever this callback runs the add entry
                // is added, after failed loads too.
                val adapter = recyclerView.recyclerBinder.adapter
                // 增加Item
                adapter.add(JSONObject("{\"url\":\"https://public-img.example/def_avatar/avatar_add.png\"}"))
            }
        })
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject?>() {
            override fun setData(viewType: Int, holder: ViewHolder?, item: JSONObject?, entity: JSONObject?) {
                super.setData(viewType, holder, item, entity)
                val itemView = holder?.itemView
                itemView?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        // The add branch is chosen when viewType equals the last adapter index,
                        // which is where afterAdapter appended the add entry.
                        if (viewType == recyclerView.recyclerBinder.adapter.size() - 1) {
                            // 新增图片选择
                            val photoLogic = PhotoPickLogic(fgm)
                            photoLogic.setSquareSize(200)
                            photoLogic.setMaxSelectNum(1)
                            photoLogic.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                                override fun onPhotosSelected(photoArr: List<String>) {
                                    try {
                                        // An empty selection posts nothing.
                                        if (photoArr.isEmpty()) return

                                        EventBus.post(fgm.javaClass,"notify_choice",photoArr[0])

                                    } catch (e: Exception) {
                                        fgm.handleException(e)
                                    }
                                }
                            })
                            photoLogic.openGallery2()
                        } else {
                            EventBus.post(fgm.javaClass,"notify_choice",item?.optString("url"))
                        }
                        // Runs on every tap, so the dialog closes before any picked photo returns.
                        onDismiss()
                    }

                })
            }
        })
        recyclerView.recyclerBinder.loadNew()
    }

    /**
     * 请求拦截
     */
    class AvatarMakerIntercept : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // Adds type 15000 to each request this recycler makes.
            maker.putParam("type",15000)
        }
    }
}
