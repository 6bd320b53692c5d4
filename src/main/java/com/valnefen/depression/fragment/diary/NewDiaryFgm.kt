/*
 * Shows a paged list of diary essays, filtered by the labels value in the fragment's content data,
 * and wires up the actions on each row. Before each list request, the binder's intercept adds the
 * login user id, a fixed cryptonym of 0 and that label. For each bound row, setData attaches
 * handlers for image preview, opening the detail screen, like and unlike, opening the author's
 * profile, and a more-menu. The more-menu handler stores the row author's id in consumerId, and
 * onViewClick reads it when the view tv_member_shield is clicked, so a more-menu tap must come
 * first. Notifications either load an empty list or refresh one row, and both overriding handlers
 * pass exceptions to handleException.
 */
package com.valnefen.depression.fragment.diary

import android.os.Bundle
import android.view.View
import bind.binder.RecyclerBinder
import bind.convert.Convert
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import utils.WebViewUtil
import view.CImageView
import view.CRecyclerView
import view.CTextView

class NewDiaryFgm : BaseFragment() {
    lateinit var homeRecycle: CRecyclerView
    var consumerId = ""
    override fun initView() {
        super.initView()
        // The generic title is set first and is replaced only when labels is non-empty.
        setTitle(getString(R.string.str_app_talk))
        if (contentData.optString("labels").isNotEmpty()) {
            setTitle(contentData.optString("labels"))
        }
        this.homeRecycle = (findViewById(R.id.lv_app) as CRecyclerView).apply {
            convertViewId = R.layout.cell_new_diary

            recyclerBinder.setUnique(getString(R.string.api_essay_list_new))
            recyclerBinder.setMakerIntercept(object : MakerListener() {
                override fun beforeExecute(maker: ExecuteMaker) {
                    super.beforeExecute(maker)
                    // beforeExecute adds these parameters to the maker, so each list request
                    // carries the current login user and the label from contentData.
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                    maker.putParam("cryptonym", 0)
                    maker.putParam("labels", contentData.optString("labels"))
                }
            })

            recyclerBinder.setOnSetDataListener(object :
                RecyclerBinder.OnSetDataListener<JSONObject>() {
                override fun setData(position: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {
                    val contentView = cell.findView(R.id.tv_diary_content) as CTextView
                    // HTML text mode is on only when the item's integer version is 2, and it is
                    // set before super.setData is called for this row.
                    contentView.setHtmlText(item.optInt("version") == 2)
                    super.setData(position, cell, item, entity)
                    
                    (cell.findView(R.id.iv_photo) as CImageView).let { component ->
                        component.setOnClickListener {
                            // This check compares the version as a string, so items with version
                            // "1" open no preview, while version 2 or a missing version does.
                            if (item.optString("version") != "1") {
                                // Image paths are taken from the item's content, and the preview
                                // starts at the index of the clicked image's mappingValue in that
                                // list; indexOf gives -1 when the value is not found.
                                WebViewUtil.getImagePath(item.optString("content")).apply {
                                    PhotoPickLogic
                                        .openPreview(this@NewDiaryFgm, indexOf(component.mappingValue), this as ArrayList<String>)

                                }
                            }
                        }
                    }

                    contentView.setOnClickListener {
                        // The isBusy guard drops taps that arrive while the fragment reports it is
                        // busy, so no second detail screen opens.
                        if (isBusy()) return@setOnClickListener
                        startFragment2(NewDiaryDetailFgm().also { fgm ->
                            fgm.transferData("diary", item)
                            fgm.transferData("position", position)
                        })
                    }
                    // A tap on the row opens the same detail screen, with the same item and
                    // position, as a tap on the text.
                    cell.itemView?.setOnClickListener {
                        if (isBusy()) return@setOnClickListener
                        startFragment2(NewDiaryDetailFgm().also { fgm ->
                            fgm.transferData("diary", item)
                            fgm.transferData("position", position)
                        })
                    }


                    val likeSumView = cell.findView(R.id.tv_ss_like) as CTextView
                    // The selected state of the like container stands for "already liked", so a
                    // tap sends an unlike when it is selected and a like otherwise.
                    cell.findView(R.id.lyo_ss_like).setOnClickListener { view ->
                        if (!view.isSelected) {
                            SocialRequestHelper.likeEssay(
                                item.optString("essayid"),
                                object : LoadingCallback(this@NewDiaryFgm) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        view.isSelected = true
                                        // The new count comes from the text shown, not from the
                                        // item, so "12" becomes 13, and text that cannot be parsed
                                        // counts as 0, giving 1.
                                        val t = Convert.toIntegerOr(likeSumView.text.toString(), 0) + 1
                                        item.put("like_sum", t)
                                        // JSONObject.put returns the same object, so the cache
                                        // receives the item with both like_sum and is_like already
                                        // set.
                                        JsonCache.instance.update(null, item.put("is_like", true))
                                        // The count view is filled again from the updated item, so
                                        // its text matches the stored like_sum.
                                        likeSumView.bindAttrs.applyData(item)
                                    }
                                })
                        } else {
                            SocialRequestHelper.unlikeEssay(
                                item.optString("essayid"),
                                object : LoadingCallback(this@NewDiaryFgm) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        view.isSelected = false
                                        // An unlike subtracts one from the shown count, so "1"
                                        // becomes 0, and text that cannot be parsed gives -1.
                                        val t = Convert.toIntegerOr(likeSumView.text.toString(), 0) - 1
                                        item.put("like_sum", t)
                                        JsonCache.instance.update(null, item.put("is_like", false))
                                        likeSumView.bindAttrs.applyData(item)
                                    }
                                })
                        }
                    }

                    cell.findView(R.id.user_header)?.setOnClickListener {
                        if (isBusy()) return@setOnClickListener
                        // The user's own posts open MineUserDetailFgm; any other author opens
                        // UserDetailFgm with ownerId set to that author.
                        if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                            startFragment2(MineUserDetailFgm())
                        } else {
                            startFragment2(UserDetailFgm().also { f ->
                                f.ownerId = item.optString("consumerid")
                            })
                        }
                    }

                    cell.findView(R.id.user_item_more)?.setOnClickListener { view ->
                        consumerId = item.optString("consumerid")
                        // A selected more button asks for confirmation and then deletes the essay;
                        // otherwise the author is loaded and a menu is shown with this fragment's
                        // clickListener.
                        if (view.isSelected) {
                            ConfirmDialog2.create(activity, "",
                                getString(R.string.str_app_delete_tips),
                                object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        SocialRequestHelper.deleteEssay(
                                            item.optString("essayid"),
                                            object : LoadingCallback(this@NewDiaryFgm) {
                                                override fun onSuccess(response: NetResponse?) {
                                                    super.onSuccess(response)
                                                    // The row is removed by its entity object, so rows
                                                    // that shifted position since binding do not change
                                                    // which row is removed.
                                                    homeRecycle.recyclerBinder.remove(entity)
                                                }
                                            })
                                    }
                                }).showDialog()
                        } else {
                            SocialRequestHelper.loadConsumerAndShowMenu(
                                this@NewDiaryFgm,
                                position,
                                item.optString("consumerid"),
                                view,
                                item, this@NewDiaryFgm.clickListener
                            )
                        }
                    }
                }
            })

            // The connect callback and initAdapter run after all the listeners are registered on
            // the binder.
            recyclerBinder.setConnectCallback(LoadingCallback(this@NewDiaryFgm))
            recyclerBinder.initAdapter()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(savedInstanceState)
    }
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A notification with a null tag returns at once.
            when (notifyUpdateEntity.notifyTag ?: return) {
                "notify_delay_load",
                "notify_create" -> {
                    val recyclerBinder = homeRecycle.recyclerBinder
                    // Loading only when the list is empty means repeated create or delay
                    // notifications do not reload a list that already has rows.
                    if (recyclerBinder.isEmpty()) {
                        homeRecycle.recyclerBinder.loadNew()
                    }
                }
                "notify_refresh_item" -> {
                    val recyclerBinder = homeRecycle.recyclerBinder
                    // obj must be an Int position; any other type throws ClassCastException, which
                    // the catch passes to handleException.
                    recyclerBinder.notifyItemChanged((notifyUpdateEntity.obj as Int))
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View?) {
        try {
            super.onViewClick(v)
            when (v?.id) {
                R.id.tv_member_shield -> {
                    // The block request pairs the stored consumerId with the login user's id sent
                    // as ownerid.
                    ExecuteMaker().let { maker ->
                        maker.setPostName(getString(R.string.api_relation_black))
                        maker.putParam("consumerid", consumerId)
                        val loginUserEntity = UserEntity.getLoginUserEntity()
                        maker.putParam("ownerid", loginUserEntity.consumerId)
                        maker.listener = (object : LoadingCallback(this@NewDiaryFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                showWarningRes(R.string.str_app_text20031)
                                // On success a warning message is shown, then the adapter is built
                                // again and a new list load starts.
                                homeRecycle.recyclerBinder.initAdapter()
                                homeRecycle.recyclerBinder.loadNew()
                            }
                        })
                        // execute is called only after the post name, both parameters and the
                        // listener are set.
                        maker.execute()
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
