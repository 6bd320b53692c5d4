/*
 * Shows a feed of diary essays in a recycler list and wires each row's behaviour. Row behaviour
 * covers the text mode, label filter, photo preview, opening the detail screen, like and unlike,
 * profile navigation, and a delete-or-menu button. The list binder loads its pages through an
 * interceptor that adds the login user's id and a cryptonym of 0 to every request it makes.
 * Tapping a row's "more" button stores that row's consumerid in consumerId, which the shield
 * action in onViewClick later sends. Update notifications either rebind one row by position or
 * reload the whole list.
 */
package com.valnefen.depression.fragment.diary

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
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

//日志首页V4
class NewDiaryFgmV4 : BaseFragment() {

    /**
     * Nullable and filled by the annotation, so every use goes through a safe call.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var frontImage: CImageView? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_back)
    lateinit var mFlCardBack: CLinearLayout
    /**
     * Assigned in initView; onNotifyUpdate and onViewClick use it inside try blocks, so an early
     * call ends in handleException rather than a crash.
     */
    lateinit var homeRecycle: CRecyclerView
    private fun flipCards() {
        val leftOutAnimation = AnimatorInflater.loadAnimator(
            activity,
            R.animator.card_flip_right_out
        ) as AnimatorSet
        val rightInAnimation = AnimatorInflater.loadAnimator(
            activity,
            R.animator.card_flip_left_in
        ) as AnimatorSet
        val scale = resources.displayMetrics.density
        val distance = R.integer.anim_length * scale
        // Both card faces get the same camera distance, so a rotation gives them matching
        // perspective.
        frontImage?.cameraDistance = distance
        mFlCardBack.cameraDistance = distance
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_talk))
        hideTopBar()
        flipCards()
        frontImage?.setMappingValue(UserEntity.getLoginUser().optString("essay_url"))
        homeRecycle = findViewById(R.id.lv_app) as CRecyclerView
        homeRecycle.convertViewId = R.layout.cell_diary_v3
        // Keys the binder with the essay-list API string before any loading starts.
        homeRecycle.recyclerBinder.setUnique(getString(R.string.api_essay_list_v5))
        homeRecycle.recyclerBinder.setMakerIntercept(MakerParamsInterceptor())
        homeRecycle.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, cell: ViewHolder, item: JSONObject, entity: JSONObject) {
                val content = cell.findView(R.id.tv_diary_content) as CTextView
                val version = item.optInt("version")
                // Chooses HTML rendering only for version 2 and sets it before super.setData binds
                // the row's data.
                content.setHtmlText(version == 2)
                super.setData(position, cell, item, entity)
                val labelView = cell.findView(R.id.lyo_diary_label)
                // The label shows only when the fragment's own "labels" value is not "2" and the
                // item has a non-empty label; for example, fragment "2" hides every label, and an
                // item label of "" hides that row's label.
                if (contentData.optString("labels") != "2" && item.optString("labels").isNullOrEmpty().not()) {
                    labelView?.visibility = View.VISIBLE
                    //reftype为4时label不可点击
                    if(item.optInt("reftype") != 4) {
                        // Opens another diary list, filtered by this item's label.
                        labelView.setOnClickListener {
                            val fgm = NewDiaryFgm()
                            fgm.transferData("labels", item.optString("labels"))
                            startFragment2(fgm)
                        }
                    } else {
                        // Rows are reused, so a listener left from an earlier item must be cleared
                        // along with clickability.
                        labelView?.setOnClickListener(null)
                        labelView?.isClickable = false
                    }
                } else {
                    labelView?.visibility = View.GONE
                }
                val photoView = cell.findView(R.id.iv_photo) as CImageView
                var imageList: MutableList<String>? = null
                photoView.setOnClickListener {
                    //点击查看图片
                    if (item.optString("version") != "1") {
                        val urlList = WebViewUtil.getImagePath(item.optString("content"))
                        imageList = urlList
                    } else {
                        imageList = ArrayList()
                        val jsonArray = item.optJSONArray("photo_arr")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            (imageList as ArrayList<String>).add(jsonObject.optString("photo"))
                        }
                    }
                    val array = SparseArray<CImageView>()
                    array.put(0,photoView)
                    imageList?.let {
                        // With no images, the preview is not opened.
                        if (it.isEmpty()) return@setOnClickListener
                        // The preview starts at this photo's URL; if that URL is not in the list,
                        // indexOf returns -1 and that value is passed on.
                        val t = imageList!!.indexOf(photoView.mappingValue)
                        PhotoPickLogic.openPreview(this@NewDiaryFgmV4, t, imageList!!)
                    }
                }
                // Each comment row in the nested list opens the parent essay's detail, using the
                // parent's item and position rather than its own.
                val evalRecycle: CRecyclerView? = cell.findView(R.id.rv_eval) as CRecyclerView?
                evalRecycle?.recyclerBinder?.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                    override fun setData(pos: Int, subCell: ViewHolder?, subItem: JSONObject?, subEntity: JSONObject?) {
                        super.setData(pos, subCell, subItem, subEntity)
                        subCell?.itemView?.setOnClickListener {
                            // isBusy stops a second screen from opening while the fragment reports
                            // itself busy.
                            if (isBusy()) return@setOnClickListener
                            val fgm = NewDiaryDetailFgm()
                            fgm.transferData("diary", item)
                            fgm.transferData("position", position)
                            startFragment2(fgm)
                        }
                    }
                })
                // The text view gets the same handler as the row, so taps on the text also open
                // the detail.
                content.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    val fgm = NewDiaryDetailFgm()
                    fgm.transferData("diary", item)
                    fgm.transferData("position", position)
                    startFragment2(fgm)
                }
                cell.itemView?.setOnClickListener {
                    if (isBusy()) return@setOnClickListener
                    val fgm = NewDiaryDetailFgm()
                    fgm.transferData("diary", item)
                    fgm.transferData("position", position)
                    startFragment2(fgm)
                }
                val likeCountView = cell.findView(R.id.tv_ss_like) as CTextView
                // The view's selected state decides the action: not selected sends a like,
                // selected sends an unlike, and the state flips only after the server succeeds.
                cell.findView(R.id.lyo_ss_like).setOnClickListener { view ->
                    if (isBusy()) return@setOnClickListener
                    if (view.isSelected.not()) {
                        SocialRequestHelper.likeEssay(item.optString("essayid"), object : LoadingCallback(this@NewDiaryFgmV4) {
                            override fun onSuccess(data: NetResponse?) {
                                super.onSuccess(data)
                                view.isSelected = true
                                // The new count comes from the displayed text, not from like_sum:
                                // "12" becomes 13, and non-numeric text counts as 0, giving 1.
                                val likeCount = Convert.toIntegerOr(likeCountView.text.toString(), 0) + 1
                                item.put("like_sum", likeCount)
                                // JSONObject.put returns the same object, so is_like is written
                                // into item and that whole item is passed to the cache update.
                                JsonCache.instance.update(null, item.put("is_like", true))
                                // Rebinds the counter from the updated item so the text shows the
                                // new like_sum.
                                likeCountView.bindAttrs.applyData(item)
                            }
                        })
                    } else {
                        SocialRequestHelper.unlikeEssay(item.optString("essayid"), object : LoadingCallback(this@NewDiaryFgmV4) {
                            override fun onSuccess(data: NetResponse?) {
                                super.onSuccess(data)
                                view.isSelected = false
                                // Mirrors the like path: "5" becomes 4, and non-numeric text gives
                                // -1.
                                val likeCount = Convert.toIntegerOr(likeCountView.text.toString(), 0) - 1
                                item.put("like_sum", likeCount)
                                JsonCache.instance.update(null, item.put("is_like", false))
                                likeCountView.bindAttrs.applyData(item)
                            }
                        })
                    }
                }
                cell.findView(R.id.user_header)?.setOnClickListener {view->
                    if (isBusy()) return@setOnClickListener
                    // The poster's own avatar opens the user's own profile; anyone else's opens
                    // their profile by consumerid.
                    if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                        startFragment2(MineUserDetailFgm())
                    } else {
                        val fgm = UserDetailFgm()
                        fgm.ownerId = item.optString("consumerid")
                        startFragment2(fgm)
                    }
                }
                cell.findView(R.id.user_item_more)?.setOnClickListener {
                    // Saved before either branch so the shield action in onViewClick targets this
                    // row's author.
                    this@NewDiaryFgmV4.consumerId = item.optString("consumerid")
                    // A selected "more" button leads to a delete confirmation; otherwise the
                    // consumer is loaded and a menu is shown, with the fragment's clickListener
                    // passed along.
                    if (it.isSelected) {
                        ConfirmDialog2.create(activity, "", getString(R.string.str_app_delete_tips),
                            View.OnClickListener {
                                SocialRequestHelper.deleteEssay(item.optString("essayid"), object : LoadingCallback(this@NewDiaryFgmV4) {
                                    override fun onSuccess(data: NetResponse?) {
                                        super.onSuccess(data)
                                        // On success only this row's entity is removed from the
                                        // binder; the list is not reloaded.
                                        homeRecycle.recyclerBinder.remove(entity)
                                    }
                                })
                            }).show()
                    } else {
                        SocialRequestHelper.loadConsumerAndShowMenu(this@NewDiaryFgmV4, position, item.optString("consumerid"), it, item, clickListener)
                    }
                }
            }
        })
        // Gives list loads a LoadingCallback tied to this fragment.
        homeRecycle.recyclerBinder.setConnectCallback(LoadingCallback(this))
        // Runs after every listener and the interceptor are set, so the first load already uses
        // them.
        homeRecycle.recyclerBinder.initAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate runs, so it is in place for the base class's
        // creation steps.
        setContentView(R.layout.lyo_diary_fgm_v4)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A tag matching neither case is ignored after the base class handles it.
            when (notifyUpdateEntity.notifyTag) {
                "notify_refresh_item" -> {
                    // obj must be an Int row position; any other type throws a ClassCastException,
                    // which is passed to handleException.
                    homeRecycle.recyclerBinder.notifyItemChanged(notifyUpdateEntity.obj as Int)
                }
                "notify_refresh" -> homeRecycle.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Empty until a row's "more" button sets it; the shield request sends whatever value it holds.
     */
    var consumerId = ""
    override fun onViewClick(v: View?) {
        try {
            super.onViewClick(v)
            when (v?.id) {
                R.id.tv_member_shield -> {
                    //屏蔽用户
                    val maker = ExecuteMaker()
                    maker.setPostName(getString(R.string.api_relation_black))
                    // The blocked user is the stored row author, and the blocking owner is the
                    // logged-in user.
                    maker.putParam("consumerid", consumerId)
                    maker.putParam("ownerid", UserEntity.getLoginUserEntity().consumerId)
                    maker.setListener(object : LoadingCallback(this) {
                        override fun onSuccess(data: NetResponse?) {
                            super.onSuccess(data)
                            showWarningRes(R.string.str_app_text20031)
                            // After a successful block, the adapter is rebuilt and the first page
                            // fetched again to refresh the list.
                            homeRecycle.recyclerBinder.initAdapter()
                            homeRecycle.recyclerBinder.loadNew() //刷新首页数据
                        }
                    })
                    maker.execute()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
    /**
     * Runs before each request the list binder executes and adds the login user's id and a
     * cryptonym of 0 to it.
     */
    class MakerParamsInterceptor : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
            maker.putParam("cryptonym", 0)
        }
    }
}
