/*
 * Lists the login user's collected essays in a recycler whose binder loads the collection-list
 * API, with an interceptor adding the user id to each list request before it runs. Each bound row
 * hides its more button, opens a detail page on tap and offers removal from the collection on long
 * press. A notify_create message makes the binder load again.
 */
package com.valnefen.depression.fragment.recommend

import android.os.Bundle
import android.view.View
import app.listener.MakerListener
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CFragment
import view.CRecyclerView

class RecommendCollectionFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.home_recyclew)
    lateinit var homeRecycle: CRecyclerView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_collect))
        homeRecycle.emptyText = getString(R.string.str_app_text20100)
        // The collection-list API name is the binder's unique key; the interceptor set next
        // supplies consumerid.
        homeRecycle.recyclerBinder.setUnique(getString(R.string.api_essay_collection_list))
        homeRecycle.recyclerBinder.setMakerIntercept(CollectionRequestInterceptor())
        homeRecycle.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>(){
            override fun setData(position: Int, cell: ViewHolder, item: JSONObject, prev: JSONObject?) {
                super.setData(position, cell, item, prev)
                // The more button is hidden on every row.
                val viewById = cell.findView(R.id.user_item_more)
                viewById?.visibility = View.GONE
                cell.itemView?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        //日记详情
                        val newFgm: CFragment = if (item.optInt("reftype") == 2) {
                            RecommendDetailFgm()
                        } else {
                            NewDiaryDetailFgm()
                        }
                        newFgm.transferData("diary",item)
                        startFragment2(newFgm)
                    }
                })
                cell.itemView.setOnLongClickListener(object :View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {
                        ConfirmDialog2.create(activity,"",getString(R.string.str_app_text20099),object : View.OnClickListener{
                            override fun onClick(v: View?) { //确认取消收藏
                                // Deletion sends the essay id from the row and the login user id
                                // as collection_consumer.
                                val maker = ExecuteMaker()
                                maker.setPostName(getString(R.string.api_essay_collection_delete))
                                maker.putParam("essayid",item.optString("essayid"))
                                maker.putParam("collection_consumer",UserEntity.getLoginUserID())
                                maker.setListener(object : LoadingCallback(this@RecommendCollectionFgm){
                                    override fun onSuccess(nr: NetResponse?) {
                                        super.onSuccess(nr)
                                        showWarningRes(R.string.str_app_text20049)
                                        homeRecycle.recyclerBinder.remove(prev)
                                    }
                                })
                                maker.execute()
                            }
                        }).show()
                        // Returning true consumes the long press, so the tap listener does not
                        // also open the detail page.
                        return true
                    }
                })
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_recommend_collection)
        super.onCreate(savedInstanceState)
    }



    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // notify_create is the only tag handled here; it calls the binder's loadNew.
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                    homeRecycle.recyclerBinder.loadNew()
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    override fun onViewClick(view: View?) {
        try {
            super.onViewClick(view)
            when (view?.id) {

            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    // 列表请求前附加当前用户id
    class CollectionRequestInterceptor: MakerListener(){
        /**
         * The login id is read at execute time, so each request carries whoever is logged in when
         * it runs.
         */
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }
}
