/*
 * Lists entries from the attention-list API, with ownerid added to its requests by
 * AttentionMakerIntercept. Each bind attaches two listeners that capture that bind's item and row.
 * Tapping the row opens UserDetailFgm for the item's consumerid. The delete button posts the
 * attention-delete API and removes the row on success. A notify_create update calls loadNew on the
 * list binder.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle

import annotations.ViewAnnotation

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm

import entities.NotifyUpdateEntity

import net.NetResponse

import obj.ViewHolder

import org.json.JSONObject

import view.CRecyclerView

class MyAttentionFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var mRv: CRecyclerView

    override fun initView() {
        super.initView()

        setTitle(resources.getString(R.string.str_app_attention))

        mRv.convertViewId = R.layout.cell_my_attention_attention
        mRv.recyclerBinder.setUnique(getString(R.string.api_relation_attention_list))
        mRv.recyclerBinder.setMakerIntercept(AttentionMakerIntercept())
        mRv.recyclerBinder
                .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                    // Here item is declared non-null, so its fields are read without safe calls.
                    // Row is the object later passed to remove.
                    override fun setData(flag: Int, holder: ViewHolder?, item: JSONObject, row: JSONObject?) {
                        super.setData(flag, holder, item, row)

                        // Whole-row tap. It is skipped while isBusy is set, so no detail page
                        // opens during a pending request.
                        holder?.itemView?.setOnClickListener(object : android.view.View.OnClickListener {
                            override fun onClick(target: android.view.View?) {

                                if (isBusy) {
                                    return
                                }

                                val fgm = UserDetailFgm()
                                val consumerId = item.optString("consumerid")
                                // The detail page's ownerId comes from the row's consumerid, not
                                // from the logged-in user's ID.
                                fgm.ownerId = consumerId
                                startFragment2(fgm)
                            }
                        })

                        // The delete button on the same cell gets a fresh listener on each bind,
                        // so it acts on the item and row bound last.
                        holder?.findView(R.id.tv_attention_delete)?.setOnClickListener(object : android.view.View.OnClickListener {
                            override fun onClick(target: android.view.View?) {
                                if (isBusy) {
                                    return
                                }

                                val maker = ExecuteMaker()
                                maker.setPostName(getString(R.string.api_relation_attention_delete))
                                maker.putParam("ownerid", UserEntity.getLoginUserID())
                                // ownerid is the logged-in user, and consumerid is the account of
                                // the tapped row.
                                maker.putParam("consumerid", item.optString("consumerid"))
                                maker.listener = object : LoadingCallback(this@MyAttentionFgm) {
                                    override fun onSuccess(result: NetResponse?) {
                                        // The row is removed only after the call succeeds, which
                                        // keeps the list matching what the server accepted.
                                        super.onSuccess(result)

                                        //移出列表
                                        mRv.recyclerBinder.remove(row)
                                    }
                                }
                                maker.execute()
                            }
                        })
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_create" -> {
                    mRv.recyclerBinder.loadNew()
                }
            }
        } catch (err: Exception) {
            handleException(err)
        }
    }
}
