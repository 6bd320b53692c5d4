/*
 * Pay screen that sets the lyo_pay layout before the base onCreate runs. Notify updates and clicks
 * are forwarded to the base class, and the shown branches take no further action on their own.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment

import entities.NotifyUpdateEntity

class WxPayFgm : BaseFragment() {

    override fun initView() {
        super.initView()
    }

    override fun onCreate(state: Bundle?) {
        setContentView(R.layout.lyo_pay)
        super.onCreate(state)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {

                }

                else -> {}
            }
        } catch (ex: Exception) {
            // Any exception raised while handling a notify update is passed to handleException.
            handleException(ex)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
        }
    }
}
