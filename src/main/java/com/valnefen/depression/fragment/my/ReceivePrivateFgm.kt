/*
 * Lists the senders of private messages to the logged-in user and opens the exchange with one of
 * them when a row is tapped. The list binder requests the api_private_from endpoint.
 * ConsumerIdInterceptor adds the user's id just before each request is sent. A "notify_create"
 * update reloads the list through loadNew.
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
import com.valnefen.depression.entity.UserEntity
import entities.NotifyUpdateEntity
import obj.ViewHolder
import org.json.JSONObject
import view.CFragment
import view.CRecyclerView

class ReceivePrivateFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recordView: CRecyclerView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20085))

        recordView.convertViewId = R.layout.cell_user_private_from
        // The binder is keyed by the endpoint string it loads.
        recordView.recyclerBinder.unique = getString(R.string.api_private_from)
        recordView.recyclerBinder.setMakerIntercept(ConsumerIdInterceptor())
        recordView.recyclerBinder.emptyMessage =
            "无更多消息"
        recordView.recyclerBinder.setOnSetDataListener(object :RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, vh: ViewHolder?, item: JSONObject, extra: JSONObject?) {
                super.setData(position, vh, item, extra)
                vh?.itemView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View) {
                        // The next screen gets the row's sender as fromid and the logged-in user
                        // as toid, which its list requests send.
                        val fragment: CFragment = ReceiveToPrivateFgm()
                        fragment.transferData("fromid",item.optString("fromid"))
                        fragment.transferData("toid",UserEntity.getLoginUserID())
                        startFragment(fragment)
                    }
                })
            }
        })
    }

    /**
     * A nested class, not an inner one, so it holds no fragment reference; the id is read when
     * each request is built, not when the interceptor is created.
     */
    class ConsumerIdInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }

    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when(notifyUpdateEntity.notifyTag){
                "notify_create" -> recordView.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            // Exceptions from the base handler or the reload go to handleException.
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        try {
            // A null view returns before the when; no id has a branch here, so clicks are handled
            // only by the base class.
            when(view?.id ?: return){

            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
