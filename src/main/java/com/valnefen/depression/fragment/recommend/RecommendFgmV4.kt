/*
 * Shows a refreshable feed of recommended diaries and wires each row's taps to likes, follows,
 * photo previews, profile and detail screens, and an owner or reporting menu. Every list request
 * gets the logged-in user's id and the two label filters, read at send time. The first call to
 * startFlipAndRefresh plays a card flip from a front image to the refresh layout, and every call
 * then refreshes. If a load on the first endpoint comes back empty, the connect callback switches
 * the endpoint and schedules a reload through the notify tags handled in onNotifyUpdate. The row
 * menu stores consumerId, and the shield click in onViewClick later reads it.
 */
package com.valnefen.depression.fragment.recommend

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.LabelDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import bind.convert.Convert
import app.listener.MakerListener
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import java.util.ArrayList
import net.NetResponse
import obj.CApplication
import obj.ViewHolder
import org.json.JSONException
import org.json.JSONObject
import app.host.SimpleRefreshListener
import utils.WebViewUtil
import view.CFragment
import view.CImageView
import view.CRecyclerView
import view.CSmoothRefreshLayout
import view.CTextView
import view.LabelsView

open class RecommendFgmV4 : BaseFragment() {
    /**
     * Assigned in initView, so reading it before initView has run throws.
     */
    lateinit var homeRecycle: CRecyclerView

    @ViewAnnotation.FindAnnotation(id = R.id.sr_recommend)
    private var recommendRefreshLayout: CSmoothRefreshLayout? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var diaryFrontImage: CImageView? = null

    /**
     * Built and started once per instance, guarded by flipStarted.
     */
    private var cardFlipOut: AnimatorSet? = null
    private var cardFlipIn: AnimatorSet? = null
    private var flipStarted = false

    /**
     * The camera distance is 16000 × density, so at a density of 3 it is 48000. A large distance
     * keeps the 3D rotation of both views from looking stretched.
     */
    private fun initFlipAnimators() {
        cardFlipOut = AnimatorInflater.loadAnimator(CApplication.appContext, R.animator.card_flip_right_out) as AnimatorSet
        cardFlipIn = AnimatorInflater.loadAnimator(CApplication.appContext, R.animator.card_flip_left_in) as AnimatorSet

        val density = CApplication.appContext.resources.displayMetrics.density
        val distance = 16000 * density

        diaryFrontImage?.cameraDistance = distance
        recommendRefreshLayout?.cameraDistance = distance
    }

    /**
     * Same view id as recommendRefreshLayout, but found by hand and non-null. refresh and the
     * refresh listener use this one.
     */
    lateinit var srRecommend: CSmoothRefreshLayout

    /**
     * Sent as the "labels" parameter on every list request. The setter only stores the value, and
     * "%" is the default.
     */
    var labels = "%"
        set(labels) {
            field = labels
        }

    /**
     * Sent as "official_labels". The notify_refresh case puts this back to "%" when it opens the
     * label feed.
     */
    var officialLabels = "%"
        set(officialLabels) {
            field = officialLabels
        }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_recommend))
        // optString gives an empty string when the login user has no "recommend_url".
        diaryFrontImage?.setMappingValue(UserEntity.getLoginUser().optString("recommend_url"))
        homeRecycle = findViewById<View>(R.id.home_recyclew) as CRecyclerView
        srRecommend = findViewById<View>(R.id.sr_recommend) as CSmoothRefreshLayout
        // This runs before each request, so any change to labels or officialLabels takes effect on
        // the next load or refresh.
        homeRecycle.recyclerBinder.setMakerIntercept(object : MakerListener() {
            public override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("labels", labels)
                maker.putParam("official_labels", officialLabels)
            }
        })
        homeRecycle
            .recyclerBinder
            .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                @Throws(JSONException::class)
                public override fun setData(i: Int, viewHolder: ViewHolder, item: JSONObject, entity: JSONObject) {
                    val contentText = viewHolder.findView(R.id.tv_diary_content) as CTextView
                    // Items with version 2 show their content as HTML. The mode is set before the
                    // base binding so the bound text uses it.
                    contentText.setHtmlText(item.optInt("version") == 2)
                    super.setData(i, viewHolder, item, entity)
                    val label = viewHolder.findView(R.id.rv_label) as LabelsView
                    // Acts only when fragmentClass is exactly this class and the label's type is
                    // "13000". It posts notify_refresh2 with the label name, and onNotifyUpdate
                    // then opens a feed filtered by that label.
                    label.setOnLabelClickListener { _, data ->
                        if ((fragmentClass === RecommendFgmV4::class.java) && "13000" == data?.optString("type")) {
                            EventBus.post(RecommendFgmV4::class.java, "notify_refresh2", data.optString("name"))
                        }
                    }
                    viewHolder.findView(R.id.home_person_detail_attention)
                        .setOnClickListener { SocialRequestHelper.toggleAttention(it, item, this@RecommendFgmV4) }
                    val iv_photo = viewHolder.findView(R.id.iv_photo) as CImageView
                    iv_photo.setOnClickListener {
                        // For version "1", the photos come from the "photo" field of each
                        // "photo_arr" entry. Other versions pull the image paths out of the
                        // content HTML.
                        val photos: List<String> = if (item.optString("version") == "1") {
                            val array = ArrayList<String>()
                            val jsonArray = item.optJSONArray("photo_arr")
                            for (j in 0 until jsonArray.length()) {
                                val jsonObject3 = jsonArray.getJSONObject(j)
                                array.add(jsonObject3.optString("photo"))
                            }
                            array
                        } else {
                            WebViewUtil.getImagePath(item.optString("content"))
                        }
                        val array: SparseArray<CImageView> = SparseArray<CImageView>()
                        array.put(0, iv_photo)
                        // With no photos, no preview opens.
                        if (photos.isNullOrEmpty()) return@setOnClickListener
                        // The start index is where this image's mapping value sits in the list.
                        // indexOf returns -1 when the value is not in the list, and that -1 is
                        // passed on unchanged.
                        PhotoPickLogic.openPreview(
                            this@RecommendFgmV4,
                            photos.indexOf(iv_photo.getMappingValue()),
                            photos
                        )
                    }
                    // Captured because the nested setData's own i parameter shadows the outer row
                    // position.
                    val diaryPosition = i
                    val rv_eval = viewHolder.findView(R.id.rv_eval) as CRecyclerView?
                    rv_eval?.recyclerBinder?.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject?>() {
                        @Throws(JSONException::class)
                        override fun setData(i: Int, holder: ViewHolder?, obj: JSONObject?, entity: JSONObject?) {
                            super.setData(i, holder, obj, entity)
                            // Tapping a comment row opens the detail of the parent diary, not the
                            // comment, at the parent's position.
                            holder?.itemView?.setOnClickListener {
                                // While the fragment is busy, taps are ignored so a second screen
                                // is not opened.
                                if (isBusy) {
                                    return@setOnClickListener
                                }
                                val fragment: CFragment = NewDiaryDetailFgm()
                                fragment.transferData("diary", item)
                                fragment.transferData("position", diaryPosition)
                                startFragment2(fragment)
                            }
                        }
                    })

                    // Tapping the text or the whole row also opens the diary detail at this row's
                    // position.
                    contentText.setOnClickListener {
                        if (isBusy) {
                            return@setOnClickListener
                        }
                        val fragment: CFragment = NewDiaryDetailFgm()
                        fragment.transferData("diary", item)
                        fragment.transferData("position", i)
                        startFragment2(fragment)
                    }
                    viewHolder.itemView?.setOnClickListener {
                        if (isBusy) {
                            return@setOnClickListener
                        }
                        val fragment: CFragment = NewDiaryDetailFgm()
                        fragment.transferData("diary", item)
                        fragment.transferData("position", i)
                        startFragment2(fragment)
                    }
                    val textView = viewHolder.findView(R.id.tv_ss_like) as CTextView
                    viewHolder.findView(R.id.lyo_ss_like)
                        .setOnClickListener { view: View ->
                            if (isBusy) {
                                return@setOnClickListener
                            }
                            // The view's selected state decides the action: not selected sends a
                            // like, selected sends an unlike. The state flips only after the
                            // server confirms.
                            if (!view.isSelected) {
                                SocialRequestHelper.likeEssay(item.optString("essayid"), object : LoadingCallback(this@RecommendFgmV4) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        view.isSelected = true
                                        // The new count comes from the shown text with 0 as the
                                        // fallback, so "7" becomes 8.
                                        val count = Convert.toIntegerOr(textView.text.toString(), 0) + 1
                                        item.put("like_sum", count)
                                        // JSONObject.put returns the same item, so the cache gets
                                        // the item already holding the new like_sum and is_like.
                                        // applyData then rebinds the count text.
                                        JsonCache.instance.update(null, item.put("is_like", true))
                                        textView.bindAttrs.applyData(item)
                                    }
                                })
                            } else {
                                SocialRequestHelper.unlikeEssay(item.optString("essayid"), object : LoadingCallback(this@RecommendFgmV4) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        view.isSelected = false
                                        // Same as a like but minus one, so a shown "7" becomes 6.
                                        val count = Convert.toIntegerOr(textView.text.toString(), 0) - 1
                                        item.put("like_sum", count)
                                        JsonCache.instance.update(null, item.put("is_like", false))
                                        textView.bindAttrs.applyData(item)
                                    }
                                })
                            }
                        }

                    viewHolder.findView(R.id.user_header)
                        ?.setOnClickListener {
                            if (isBusy) {
                                return@setOnClickListener
                            }
                            // The logged-in user's own avatar opens the personal profile. Anyone
                            // else's opens UserDetailFgm with that user's id.
                            if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                                startFragment2(MineUserDetailFgm())
                            } else {
                                val fgm = UserDetailFgm()
                                fgm.ownerId = item.optString("consumerid")
                                startFragment2(fgm)
                            }
                        }

                    viewHolder.findView(R.id.user_item_more)
                        ?.setOnClickListener {
                            // Saved so the shield action in onViewClick can block this author once
                            // the menu is used.
                            consumerId = item.optString("consumerid")
                            // A selected more-button means the delete path: after the user
                            // confirms, the diary is deleted on the server. Otherwise the author
                            // is loaded and a menu is shown.
                            if (it.isSelected) {
                                // 删除日记
                                ConfirmDialog2
                                    .create(getActivity(), "", getString(R.string.str_app_delete_tips), object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            SocialRequestHelper.deleteEssay(item.optString("essayid"), object : LoadingCallback(this@RecommendFgmV4) {
                                                override fun onSuccess(response: NetResponse?) {
                                                    super.onSuccess(response)
                                                    // The row is removed only after the delete succeeds
                                                    // on the server.
                                                    homeRecycle.getRecyclerBinder().remove(entity)
                                                }
                                            })
                                        }
                                    }).show()
                            } else {
                                SocialRequestHelper.loadConsumerAndShowMenu(this@RecommendFgmV4, i, item.optString("consumerid"), it, item, clickListener)
                            }
                        }
                }
            })
        // This runs after every list load, not only the first.
        homeRecycle.recyclerBinder.setConnectCallback(object : LoadingCallback(this@RecommendFgmV4) {
            public override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                val list = homeRecycle.getList()
                if (list == null || list.isEmpty()) {
                    // The fallback fires only while the endpoint is "api_recommend_list_new".
                    // Changing unique ensures a second empty result does not schedule another
                    // reload. The reload arrives 200 ms later as notify_reload.
                    if ("api_recommend_list_new" == homeRecycle.getRecyclerBinder()?.unique) {
                        homeRecycle.getRecyclerBinder()?.unique = getString(R.string.api_recommend_list)
                        // 延迟触发重载
                        sendNotifyUpdateThis("notify_reload", null, 200)
                    }
                }
            }
        })
        // Pull-down calls loadNew for fresh data, and scrolling to the end calls loadMore.
        srRecommend.setOnRefreshListener(object : SimpleRefreshListener() {
            public override fun onLoadingMore() {
                homeRecycle.getRecyclerBinder().loadMore()
            }

            public override fun onRefreshing() {
                homeRecycle.getRecyclerBinder().loadNew()
            }
        })
        // The first call plays the flip. Later calls, such as notify_delay_load, only refresh.
        startFlipAndRefresh()
    }

    override fun onCreate(bundle: Bundle?) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.lyo_recommend_v4)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        // Any exception from a handler below is passed to handleException instead of being thrown.
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_reload" -> {
                    homeRecycle.getRecyclerBinder()?.loadNew()
                }

                "notify_delay_load" -> {
                    startFlipAndRefresh()
                }

                "notify_refresh_item" -> {
                    // obj must be the row index as an Int. Any other type throws, and the catch
                    // below handles it.
                    homeRecycle.getRecyclerBinder()?.notifyItemChanged(
                        notifyUpdateEntity.obj as kotlin.Int
                    )
                }

                "notify_refresh" -> if (fragmentClass === RecommendFgmV4::class.java) {
                    val targetFgm = RecommendFgm2()
                    targetFgm.labels = "%" + notifyUpdateEntity.obj + "%"
                    officialLabels = "%"
                    startFragment(targetFgm)
                }

                "notify_refresh2" -> {
                    // Opens a feed filtered by the wrapped official label, with no class check.
                    val targetFgm = RecommendFgm2()
                    targetFgm.officialLabels = "%" + notifyUpdateEntity.obj + "%"
                    startFragment2(targetFgm)
                }

                else -> {}
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Empty until a row's more-button is tapped, so a shield before that sends an empty
     * consumerid.
     */
    var consumerId: String = ""

    override fun onViewClick(view: View?) {
        try {
            super.onViewClick(view)
            // The top-bar text opens the label picker. tv_member_shield posts a relation request
            // with the stored consumerId as the target and the logged-in user as ownerid.
            when (view?.id?.toInt()) {
                R.id.btn_app_topbar_right_txt -> LabelDialog(this).show()
                R.id.tv_member_shield -> {
                    val maker = ExecuteMaker()
                    maker.setPostName(this.getString(R.string.api_relation_black))
                    maker.putParam("consumerid", consumerId)
                    maker.putParam("ownerid", UserEntity.getLoginUserEntity().consumerId)
                    maker.setListener(object : LoadingCallback(this@RecommendFgmV4) {
                        override fun onSuccess(response: NetResponse?) {
                            super.onSuccess(response)
                            showWarningRes(R.string.str_app_text20031)
                            // On success, the adapter is reset and refresh is called so the list
                            // is rebuilt.
                            homeRecycle.recyclerBinder.initAdapter()
                            refresh()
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
     * flipStarted makes sure the animators are built, targeted and started only once, while
     * refresh runs on every call.
     */
    fun startFlipAndRefresh() {
        if (!flipStarted) {
            initFlipAnimators()
            cardFlipOut?.setTarget(diaryFrontImage)
            cardFlipIn?.setTarget(recommendRefreshLayout)
            cardFlipOut?.start()
            cardFlipIn?.start()
            flipStarted = true
        }
        refresh()
    }

    /**
     * Asks the refresh layout to start refreshing. Any exception it throws is dropped here, so
     * callers carry on.
     */
    fun refresh() {
        try {
            srRecommend.tryRefresh()
        } catch (e: java.lang.Exception) {
        }
    }
}
