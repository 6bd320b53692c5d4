/*
 * Shows a card that flips over once to reveal a list of diary posts, and the list loads on the
 * first flip if it is still empty. initView sets up the list binder in order: query key, an
 * interceptor that adds the login user id to each request, and a per-row data listener. That
 * listener wires photo preview, detail navigation, like and unlike, follow, the author page and a
 * more menu, and only then is initAdapter called. The more menu stores the row's author in
 * consumerId, which onViewClick uses to block that user and reload. onNotifyUpdate reloads the
 * whole list or redraws one row by position.
 */
package com.valnefen.depression.fragment.diary

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import bind.binder.RecyclerBinder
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

import bind.convert.Convert

import data.JsonCache

import entities.NotifyUpdateEntity

import net.NetResponse

import obj.ViewHolder

import org.json.JSONObject

import utils.WebViewUtil

import view.CImageView
import view.CLinearLayout
import view.CRecyclerView
import view.CTextView

/**
 * 日记界面
 */
class DiaryFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var frontImage: CImageView? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_back)
    lateinit var cardBack: CLinearLayout

    private var flipOutAnimator: AnimatorSet? = null

    private var flipInAnimator: AnimatorSet? = null

    /**
     * Only ever set to true here, so the flip animation plays once per fragment instance.
     */
    private var flipped: Boolean = false

    /**
     * 首次请求
     */
    private fun loadIfEmpty() {
        // Loads only when nothing has been fetched yet, so later flips do not refetch the list.
        if (homeRecycle.getRecyclerBinder().isEmpty) {
            homeRecycle.getRecyclerBinder().loadNew()
        }
    }

    /**
     * 获取动画
     */
    private fun initCardFlip() {
        flipOutAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out) as AnimatorSet
        flipInAnimator = AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet

        val scale = resources.displayMetrics.density * R.integer.anim_length
        frontImage?.cameraDistance = scale
        // Both faces get the same camera distance so they rotate with matching perspective.
        cardBack.cameraDistance = scale
    }

    /**
     * 翻转
     */
    fun flip() {
        // The animators and flipped state are reset nowhere, so later calls skip the animation but
        // still run loadIfEmpty.
        if (!flipped) {
            flipOutAnimator?.also { it.setTarget(frontImage) }
            flipInAnimator?.also { it.setTarget(cardBack) }
            flipOutAnimator?.start()
            flipInAnimator?.start()
            flipped = true
        }
        loadIfEmpty()
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_talk))
        hideTopBar()
        initCardFlip()
        frontImage?.setMappingValue(UserEntity.getLoginUser().optString("recommend_url"))

        // homeRecycle must be assigned before the binder calls below, since it is a lateinit field
        // used by every other method.
        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView
        homeRecycle.convertViewId = R.layout.cell_diary_v3
        homeRecycle.getRecyclerBinder().setUnique(getString(R.string.api_essay_list_v6))

        // 添加拦截器
        homeRecycle.getRecyclerBinder().setMakerIntercept(ConsumerIdInterceptor())

        // 拦截获取到的数据
        // 添加回调
        homeRecycle.getRecyclerBinder().setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            // Runs for each bound row; item is the row's diary JSON, and the listeners set here
            // capture it.
            override fun setData(position: Int, holder: ViewHolder, item: JSONObject, entity: JSONObject) {
                val folder = holder.findView(R.id.tv_diary_content) as CTextView
                // Set on every bind, true or false, so a reused holder does not keep the previous
                // row's text mode; version 2 items are rendered as HTML.
                folder.setHtmlText(item.optInt("version") == 2)
                super.setData(position, holder, item, entity)


                // 绑定对应的控件
                // 添加分类
                val diaryLabel = holder.findView(R.id.lyo_diary_label)
                // The label shows only when contentData's labels is not "2" and the item has
                // labels; for reftype 4 it stays visible but is not clickable.
                if (contentData.optString("labels") != "2" && !item.optString("labels").isNullOrEmpty()) {
                    diaryLabel?.visibility = View.VISIBLE
                    if (item.optInt("reftype") != 4) {
                        diaryLabel.setOnClickListener {
                            // 开始跳转
                            val newDiaryFgm = NewDiaryFgm()
                            newDiaryFgm.transferData("labels", item.optString("labels"))
                            startFragment2(newDiaryFgm)
                        }
                    } else {
                        diaryLabel?.setOnClickListener(null)
                        diaryLabel?.isClickable = false
                    }
                } else {
                    diaryLabel?.visibility = View.GONE
                }
                // Filled when the photo is tapped, from whichever source matches the item's
                // version.
                var photos: List<String>? = null

                // 查看大图
                val bindPhoto = holder.findView(R.id.iv_photo) as CImageView
                bindPhoto.setOnClickListener {
                    // Version "1" items list photos in photo_arr as objects with a "photo" field.
                    // Other versions have their image paths pulled out of the HTML content.
                    var isVersion1 = item.optString("version") == "1"
                    if (!isVersion1) {
                        // 2.0版本
                        photos = WebViewUtil.getImagePath(item.optString("content"))!!
                    } else {
                        val tempPhotos = arrayListOf<String>()
                        val photoArr = item.optJSONArray("photo_arr")
                        val length = photoArr.length()
                        for (i in 0 until length) {
                            tempPhotos += photoArr.getJSONObject(i).optString("photo")
                        }
                        photos = tempPhotos
                    }
                    if (photos.isNullOrEmpty()) {
                        return@setOnClickListener
                    }
                    // The preview opens on the clicked image, found by looking up its mapping
                    // value in the collected list.
                    PhotoPickLogic.openPreview(this@DiaryFgm, photos!!.indexOf(bindPhoto.getMappingValue()), photos!!)
                }

                // 点击查看详情
                val diaryPosition = position
                val rvEval = holder.findView(R.id.rv_eval) as CRecyclerView?
                rvEval?.recyclerBinder?.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                    // Tapping any row of the nested eval list opens the detail page of the outer
                    // diary, not of the eval row.
                    override fun setData(position: Int, holder: ViewHolder?, evalItem: JSONObject?, evalEntity: JSONObject?) {
                        super.setData(position, holder, evalItem, evalEntity)
                        holder?.itemView?.setOnClickListener {
                            if (isBusy()) return@setOnClickListener
                            val newDiaryDetailFgm = NewDiaryDetailFgm()
                            newDiaryDetailFgm.transferData("diary", item)
                            newDiaryDetailFgm.transferData("position", diaryPosition)
                            startFragment2(newDiaryDetailFgm)
                        }
                    }
                })

                // 点击进行查看
                folder.setOnClickListener {
                    // The content text and the whole row (below) both open the same detail page
                    // with the item and its list position.
                    if (isBusy()) return@setOnClickListener

                    // 进入查看详情
                    val newDiaryDetailFgm = NewDiaryDetailFgm()
                    newDiaryDetailFgm.transferData("diary", item)
                    newDiaryDetailFgm.transferData("position", position)
                    startFragment2(newDiaryDetailFgm)
                }

                // 点击内容时，可以进行查看
                holder.itemView?.setOnClickListener {
                    if (isBusy()) return@setOnClickListener

                    // 进入查看详情
                    val newDiaryDetailFgm = NewDiaryDetailFgm()
                    newDiaryDetailFgm.transferData("diary", item)
                    newDiaryDetailFgm.transferData("position", position)
                    startFragment2(newDiaryDetailFgm)
                }

                // 点赞数
                val likeSum = holder.findView(R.id.tv_ss_like) as CTextView

                // 点赞界面
                holder.findView(R.id.lyo_ss_like).setOnClickListener {
                    if (isBusy()) return@setOnClickListener

                    // 切换
                    if (!it.isSelected) {
                        SocialRequestHelper.likeEssay(item.optString("essayid"), object: LoadingCallback(this@DiaryFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                it.isSelected = true
                                // The new count comes from the displayed text, not from item; for
                                // example "12" becomes 13. Then like_sum is written into item.
                                var likeSumInt = Convert.toIntegerOr(likeSum.text.toString(), 0)!!
                                item.put("like_sum", ++likeSumInt)
                                // JSONObject.put returns the same object, so the cache gets item
                                // with both like_sum and is_like updated, and applyData redraws
                                // the count from it.
                                JsonCache.instance.update(null, item.put("is_like", true))
                                likeSum.bindAttrs.applyData(item)
                            }
                        })
                    } else {
                        SocialRequestHelper.unlikeEssay(item.optString("essayid"), object: LoadingCallback(this@DiaryFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                it.isSelected = false
                                var likeSumInt = Convert.toIntegerOr(likeSum.text.toString(), 0)!!
                                // Mirror of the like path: shown "12" becomes 11 and is_like is
                                // stored as false.
                                item.put("like_sum", --likeSumInt)
                                JsonCache.instance.update(null, item.put("is_like", false))
                                likeSum.bindAttrs.applyData(item)
                            }
                        })
                    }

                }


                // 关注事件
                holder.findView(R.id.home_person_detail_attention).setOnClickListener { v ->
                    SocialRequestHelper.toggleAttention(v, item, this@DiaryFgm)
                }

                // 头像界面
                val userHeader = holder.findView(R.id.user_header)
                userHeader?.setOnClickListener {
                    if (isBusy()) return@setOnClickListener

                    // The user's own posts open the personal page. Anyone else's opens the user
                    // detail page for that consumerid.
                    if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                        startFragment2(MineUserDetailFgm())
                    } else {
                        val userDetailFgm = UserDetailFgm()
                        userDetailFgm.ownerId = item.optString("consumerid")
                        startFragment2(userDetailFgm)
                    }

                }

                // 更多操作
                val userItemDoing = holder.findView(R.id.user_item_more)
                userItemDoing?.setOnClickListener {


                    // 可以进行更多操作
                    consumerId = item.optString("consumerid")
                    // A selected more button marks a deletable post: after confirmation and a
                    // successful delete, this row's entity is removed from the binder.
                    if (it.isSelected) {
                        // 删除自己的帖子
                        ConfirmDialog2.create(activity, "", getString(
                                R.string.str_app_delete_tips),
                                View.OnClickListener {
                                    SocialRequestHelper.deleteEssay(item.optString("essayid"), object : LoadingCallback(this@DiaryFgm) {
                                        override fun onSuccess(response: NetResponse?) {
                                            super.onSuccess(response)
                                            homeRecycle.getRecyclerBinder().remove(entity)
                                        }
                                    })
                                }).show()
                    } else {
                        // Other posts get a menu built for this author, with clicks passed to
                        // clickListener.
                        SocialRequestHelper.loadConsumerAndShowMenu(this@DiaryFgm, position, item.optString("consumerid"), it, item, clickListener)
                    }
                }
            }
        })

        homeRecycle.getRecyclerBinder().setConnectCallback(LoadingCallback(this))

        // Called last, after the key, interceptor, row listener and callback are all set.
        homeRecycle.getRecyclerBinder().initAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_diary_fgm_v4)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A notification without a tag is ignored.
            val nTag = notifyUpdateEntity.notifyTag ?: return
            when (nTag) {
                "notify_refresh" -> {
                    homeRecycle.getRecyclerBinder().loadNew()
                }
                "notify_refresh_item" -> {
                    // 刷新某一个数据
                    homeRecycle.getRecyclerBinder().notifyItemChanged(notifyUpdateEntity.obj as Int)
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
                // 屏蔽某人
                R.id.tv_member_shield -> {
                    val executeMaker = ExecuteMaker()
                    executeMaker.setPostName(getString(R.string.api_relation_black))
                    // consumerId is the author stored by the last more button tap; the login user
                    // is sent as ownerid.
                    executeMaker.putParam("consumerid", consumerId)
                    executeMaker.putParam("ownerid", UserEntity.getLoginUserEntity().consumerId)
                    executeMaker.setListener(object : LoadingCallback(this) {override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        // 提示
                        showWarningRes(R.string.str_app_text20031)
                        // After a successful block the adapter is rebuilt and a fresh page loaded,
                        // so the list is refetched from the server.
                        homeRecycle.getRecyclerBinder().initAdapter()
                        homeRecycle.getRecyclerBinder().loadNew()
                    }

                    })
                    executeMaker.execute()
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * 请求时附带当前登录用户 id
     */
    class ConsumerIdInterceptor : MakerListener() {
        /**
         * Runs before each request the list binder executes, adding the login user id as
         * consumerid.
         */
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }

    lateinit var homeRecycle: CRecyclerView
    /**
     * Holds the author id from the last more button tap until the next one overwrites it.
     */
    var consumerId = ""

}
