/*
 * Shows one user's essays in a paged list, with taps on each row for preview, detail, like,
 * profile and a more menu. initView sets up the recycler binder: request parameters added before
 * each load, per-row binding that attaches the click handlers, and a loading callback, then
 * initAdapter. Like, unlike and delete send a request and change the row's JSON or the list only
 * in the success callback. The more button stores the row author's id in consumerId, which the
 * shield action in onViewClick later sends. onNotifyUpdate reloads the list or redraws one row
 * when other screens post events.
 */
package com.valnefen.depression.fragment.diary

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.convert.Convert
import bind.maker.ExecuteMaker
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
import view.CFragment
import view.CImageView
import view.CRecyclerView
import view.CTextView

/**
 * 展示指定用户的帖子
 */
class OwnerDiaryFgm : BaseFragment() {

    lateinit var homeRecycle: CRecyclerView

    /**
     * Author id of the row whose more button was tapped last; it stays empty until then, and the
     * shield request in onViewClick sends whatever it holds.
     */
    var consumerId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_talk))
        // The title defaults to the talk string and is replaced by the labels value when that
        // value is not empty.
        val labels = contentData.optString("labels")
        if (labels.isNotEmpty())
            setTitle(contentData.optString("labels"))

        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView
        homeRecycle.convertViewId = R.layout.cell_new_diary
        homeRecycle.recyclerBinder.unique = getString(R.string.api_owner_essay_v4)
        // Runs before every list request, so each page carries the same user id, a cryptonym of 0
        // and the current labels; the user id comes from transferred data, not from consumerId.
        homeRecycle.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(dlManager: ExecuteMaker) {
                super.beforeExecute(dlManager)
                dlManager.putParam("consumerid", getDataString("userid"))
                dlManager.putParam("cryptonym", 0)
                dlManager.putParam("labels", contentData.optString("labels"))
            }
        })
        homeRecycle.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {

                val content = cell.findView(R.id.tv_diary_content) as CTextView
                // Version 2 items are drawn as HTML; the flag is set before super.setData binds
                // the item.
                content.setHtmlText(item.optInt("version") == 2)
                super.setData(position, cell, item, entity)

                val image = cell.findView(R.id.iv_photo) as CImageView
                image.setOnClickListener {
                    val urls = WebViewUtil.getImagePath(item.optString("content"))
                    val viewSources = SparseArray<View>().apply { put(0, image) }
                    // Nothing opens when the content holds no image paths; otherwise the preview
                    // starts at the index of this image's mappingValue in the extracted list.
                    if (urls.isNullOrEmpty()) return@setOnClickListener
                    val initIndex = urls.indexOf(image.mappingValue)
                    PhotoPickLogic.openPreview(
                        this@OwnerDiaryFgm,
                        initIndex,
                        urls
                    )
                }

                // A tap on the text and a tap anywhere on the row both open the detail screen with
                // the item and its position.
                content.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    val fgm: CFragment = NewDiaryDetailFgm()
                    fgm.transferData("diary", item)
                    fgm.transferData("position", position)
                    startFragment2(fgm)
                }
                cell.itemView?.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    val fgm: CFragment = NewDiaryDetailFgm()
                    fgm.transferData("diary", item)
                    fgm.transferData("position", position)
                    startFragment2(fgm)
                }
                val likeCountView = cell.findView(R.id.tv_ss_like) as CTextView
                val view = cell.findView(R.id.lyo_ss_like)
                // The view's selected state picks like or unlike; isBusy drops taps while a
                // request is running.
                view.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    if (!it.isSelected) {
                        SocialRequestHelper.likeEssay(item.optString("essayid"), object : LoadingCallback(this@OwnerDiaryFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                it.isSelected = true
                                // The new count comes from the shown text, not the JSON: text "7"
                                // gives 8, and text that is not a number gives 0 + 1 = 1.
                                item.put("like_sum", Convert.toIntegerOr(likeCountView.text.toString(), 0) + 1)
                                // The cached copy is updated to match the row, and applyData then
                                // redraws the count from the item.
                                JsonCache.instance.update(null, item.put("is_like", true))
                                likeCountView.bindAttrs.applyData(item)
                            }
                        })
                    } else {
                        SocialRequestHelper.unlikeEssay(item.optString("essayid"), object : LoadingCallback(this@OwnerDiaryFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                it.isSelected = false
                                // Same as liking but in reverse: text "7" gives 6 and is_like
                                // becomes false.
                                item.put("like_sum", Convert.toIntegerOr(likeCountView.text.toString(), 0) - 1)
                                JsonCache.instance.update(null, item.put("is_like", false))
                                likeCountView.bindAttrs.applyData(item)
                            }
                        })
                    }

                }

                cell.findView(R.id.user_header)?.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    // Tapping your own avatar opens your own profile screen; any other author
                    // opens the user detail screen with their id.
                    if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                        startFragment2(MineUserDetailFgm())
                    } else {
                        val fgm = UserDetailFgm()
                        fgm.ownerId = item.optString("consumerid")
                        startFragment2(fgm)
                    }
                }

                cell.findView(R.id.user_item_more)?.setOnClickListener {
                    consumerId = item.optString("consumerid")
                    // A selected more button asks for confirmation and deletes the essay;
                    // otherwise the user is loaded and a menu is shown that uses this fragment's
                    // clickListener.
                    if (it.isSelected) {
                        ConfirmDialog2.create(
                            activity,
                            "",
                            getString(R.string.str_app_delete_tips),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    SocialRequestHelper.deleteEssay(item.optString("essayid"), object : LoadingCallback(this@OwnerDiaryFgm) {
                                        override fun onSuccess(response: NetResponse?) {
                                            super.onSuccess(response)
                                            // The row is removed from the list only after the
                                            // server confirms the delete.
                                            homeRecycle.recyclerBinder.remove(entity)
                                        }
                                    })
                                }

                            })
                            .show()
                    } else {
                        SocialRequestHelper.loadConsumerAndShowMenu(this@OwnerDiaryFgm, position, item.optString("consumerid"), it, item, clickListener)
                    }
                }
            }
        })
        homeRecycle.recyclerBinder.setConnectCallback(LoadingCallback(this))
        // Called last, after the request hook, row binder and callback are all set.
        homeRecycle.recyclerBinder.initAdapter()
    }


    override fun onNotifyUpdate(event: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(event)
            when (event.notifyTag) {
                "notify_create", "notify_delay_load" -> {
                    if (homeRecycle.recyclerBinder.isEmpty) {
                        homeRecycle.recyclerBinder.loadNew()
                    }
                }
                "notify_refresh_item" -> {
                    // obj must be an Int row position; anything else throws, and the exception
                    // goes to handleException.
                    homeRecycle.recyclerBinder.notifyItemChanged(event.obj as Int)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View?) {
        try {
            super.onViewClick(v)
            when(v?.id){
                // Shield sends the stored consumerId with the logged-in user's id; on success the
                // adapter is set up again and the first page reloaded, so the list is rebuilt from
                // the server.
                R.id.tv_member_shield -> {
                    val ma = ExecuteMaker()
                    ma.setPostName(getString(R.string.api_relation_black))
                    ma.putParam("consumerid", consumerId)
                    val owner = UserEntity.getLoginUserEntity()
                    ma.putParam("ownerid", owner.consumerId)
                    ma.setListener(object : LoadingCallback(this@OwnerDiaryFgm) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            showWarningRes(R.string.str_app_text20031)
                            homeRecycle.recyclerBinder.initAdapter()
                            homeRecycle.recyclerBinder.loadNew()
                        }
                    })
                    ma.execute()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
