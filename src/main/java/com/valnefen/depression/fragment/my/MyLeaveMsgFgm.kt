/*
 * Sets up a titled page whose recycler list is loaded with the logged-in user's id attached to its
 * requests, and reloads that list from the start whenever a "notify_create" update arrives.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.UserEntity
import entities.NotifyUpdateEntity
import view.CRecyclerView

/**
 * 我的留言页面
 *
 */
class MyLeaveMsgFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView


    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.str_app_leave_msg))

        // The intercept runs before each request the binder executes, so the first load and later
        // loads all carry "ownerid"; without it the requests would not carry the user id.
        recyclerView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("ownerid", UserEntity.getLoginUserID())
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_leave_msg)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            notifyUpdateEntity.run {
                when (notifyTag) {
                    "notify_create" -> {
                        // Any tag other than "notify_create" falls through with no action, and an
                        // exception from the base handler or the reload goes to handleException.
                        recyclerView.recyclerBinder.loadNew()
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

}
