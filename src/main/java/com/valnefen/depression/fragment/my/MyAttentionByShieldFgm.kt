/*
 * Shows entries from the black-list API and lets the user unshield or delete one through a single
 * shared popup menu. Each row's more button records that row's consumerid and row object in
 * consumerId and selectedItem, then opens the popup. The popup's two items arrive in onViewClick,
 * which posts the chosen API with ownerid and consumerid. It removes selectedItem from the list
 * only after success. A notify_create update calls loadNew on the list binder.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity

import entities.NotifyUpdateEntity

import net.NetResponse

import obj.ViewHolder

import org.json.JSONObject

import utils.ViewUtil

import view.CRecyclerView
import view.helper.PopMenuHelper

class MyAttentionByShieldFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var mRv: CRecyclerView

    lateinit var mPopMemberEdit: PopMenuHelper

    /**
     * The row whose more button was pressed last, and the object removed from the list after a
     * successful action. It is null until some button is pressed.
     */
    var selectedItem: JSONObject? = null

    /**
     * The consumerid sent with either popup action. It is set in the same click as selectedItem,
     * so both refer to the same entry.
     */
    var consumerId: String = ""

    override fun initView() {
        super.initView()

        setTitle(resources.getString(R.string.str_app_shield))

        mRv.convertViewId = R.layout.cell_my_attention_shield
        mRv.recyclerBinder.setUnique(getString(R.string.api_relation_black_list))
        // ShieldMakerIntercept adds ownerid to the requests this binder makes for the black-list
        // API.
        mRv.recyclerBinder.setMakerIntercept(ShieldMakerIntercept())
        mRv.recyclerBinder
                .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                    override fun setData(flag: Int, holder: ViewHolder?, item: JSONObject?, row: JSONObject?) {
                        super.setData(flag, holder, item, row)

                        // The listener is attached again on every bind, so it captures that bind's
                        // item and row. Because the popup is shared, these captured values are the
                        // only way onViewClick knows which entry was chosen.
                        holder?.findView(R.id.iv_shield_more)?.setOnClickListener(object : android.view.View.OnClickListener {
                            override fun onClick(target: android.view.View?) {
                                // The ID comes from item, while the object later removed is row.
                                consumerId = item?.optString("consumerid").toString()
                                selectedItem = row
                                // The menu opens to the left of the button, raised by half its
                                // height. For a button 48 px tall the y offset is -24.
                                mPopMemberEdit.showAsDropLeft(target!!, 0, -target.height / 2)
                            }
                        })
                    }
                })

        val view = ViewUtil.inflate(R.layout.pop_shield, null)
        // Both popup items use the fragment's clickListener, so onViewClick handles them by their
        // ids.
        view.findViewById<android.view.View>(R.id.tv_member_unshield).setOnClickListener(clickListener)
        view.findViewById<android.view.View>(R.id.tv_member_delete).setOnClickListener(clickListener)
        mPopMemberEdit = PopMenuHelper.build(view)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_lv_base)
        super.onCreate(savedInstanceState)
        initView()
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

    override fun onViewClick(target: View?) {
        super.onViewClick(target)
        when (target?.id) {
            R.id.tv_member_unshield -> {

                // The menu closes before the busy check. A tap while busy only dismisses it and
                // sends nothing.
                mPopMemberEdit.dismiss()
                if (isBusy) {
                    return
                }

                val maker = ExecuteMaker()
                // Posts to the black-list delete API with the same ownerid and consumerid pair
                // that the delete branch below uses.
                maker.setPostName(getString(R.string.api_relation_black_delete))
                maker.putParam("ownerid", UserEntity.getLoginUserID())
                maker.putParam("consumerid", consumerId)
                maker.listener = object : LoadingCallback(this@MyAttentionByShieldFgm) {
                    // The row is removed locally only in onSuccess, so after a failed call the
                    // list stays as it was.
                    override fun onSuccess(result: NetResponse?) {
                        super.onSuccess(result)
                        //移出列表
                        mRv.recyclerBinder.remove(selectedItem)
                    }
                }
                maker.execute()
            }
            R.id.tv_member_delete -> {

                mPopMemberEdit.dismiss()
                if (isBusy) {
                    return
                }
                val maker = ExecuteMaker()
                // Follows the same flow as the unshield branch but posts to the relation delete
                // API. On success the entry is dropped from this list in both cases.
                maker.setPostName(getString(R.string.api_relation_delete))
                maker.putParam("ownerid", UserEntity.getLoginUserID())
                maker.putParam("consumerid", consumerId)
                maker.listener = object : LoadingCallback(this@MyAttentionByShieldFgm) {
                    override fun onSuccess(result: NetResponse?) {
                        super.onSuccess(result)
                        //移出列表
                        mRv.recyclerBinder.remove(selectedItem)
                    }
                }
                maker.execute()
            }
            else -> {
            }
        }
    }
}
