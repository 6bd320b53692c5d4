/*
 * Shows one user's profile header, bound through mLyoBind's layout binder, above a paged list of
 * that user's diary entries in mRv. initView gives both binders a request interceptor that adds
 * ownerid and consumerid, hooks pull-to-refresh and load-more to them, then calls loadDiaryList,
 * which sets the cell layout and row binding and loads the first page. The interceptors read
 * ownerId each time a request is built, so they send whatever value it holds at that moment.
 * shownDates is shared by row binding and every reload, and it is cleared before each fresh load
 * so that date flags are worked out again from the first row.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import annotations.ViewAnnotation

import bind.binder.RecyclerBinder

import app.host.SimpleRefreshListener
import app.listener.MakerListener
import bind.maker.ExecuteMaker

import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.diary.OwnerDiaryFgm
import com.valnefen.depression.fragment.my.MySettingFeedbackFgm
import com.valnefen.depression.util.SocialRequestHelper

import data.JsonCache

import entities.NotifyUpdateEntity

import obj.ViewHolder

import org.json.JSONObject

import utils.ViewUtil
import utils.WebViewUtil

import view.CAppBarLayout
import view.CImageView
import view.CRecyclerView
import view.CRelativeLayout
import view.CSmoothRefreshLayout
import view.CTextView

class UserDetailFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CAppBarLayout

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app_dynamic)
    lateinit var mRv: CRecyclerView

    /**
     * Sent as ownerid in both binders' requests and passed on to the diary and message-board
     * screens.
     */
    var ownerId = ""

    /**
     * Formatted dates that already have a row flagged to show its date; only the first bound row
     * of each date gets the flag.
     */
    val shownDates = ArrayList<String>()

    @ViewAnnotation.FindAnnotation(id = R.id.tb_home)
    private var homeToolbar: ViewGroup? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_user_diary, click = true)
    lateinit var mLyoDiary: CRelativeLayout

    /**
     * Resets the list and re-installs the row listener each time it runs, so calling it again from
     * the diary tab starts over from the first page.
     */
    private fun loadDiaryList() {
        mLyoDiary.isSelected = true
        val binder = mRv.recyclerBinder
        shownDates.clear()
        binder.adapter?.clear()
        mRv.recyclerBinder.emptyMessage =
            getString(R.string.str_app_text20073)
        mRv.convertViewId = R.layout.cell_owner_diary_v5
        mRv.recyclerBinder.setOnSetDataListener(object :
            RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(index: Int, holder: ViewHolder?, item: JSONObject, previous: JSONObject?) {
                super.setData(index, holder, item, previous)
                val tv = holder?.findView(R.id.home_home_page_talk_content_tv) as CTextView?
                tv?.setHtmlText(item.optInt("version") == 2 || item.optInt("reftype") == 2)
                // date_visible defaults to false and is only written when absent, so a row flagged
                // true keeps its flag when it is bound again.
                if (!item.has("date_visible")) {
                    JsonCache.instance.update(null, item.put("date_visible", false))
                }
                // For example, rows whose crtime fall on days A, A, B get true, false, true,
                // because the second A row finds its date already in shownDates.
                val date = FieldInterceptor.formatDate(item.optString("crtime"))
                if (!shownDates.contains(date)) {
                    shownDates.add(date)
                    JsonCache.instance.update(null, item.put("date_visible", true))
                }
                super.setData(index, holder, item, previous)
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Ignores taps while the fragment reports busy.
                        if (isBusy()) {
                            return
                        }
                        val fgm = OwnerDiaryFgm()
                        fgm.transferData("labels", item.optString("labels"))
                        fgm.transferData("userid", ownerId)
                        startFragment2(fgm)
                    }
                })

                // --- 处理图片 --- //
                //单独处理imageRecyclerView的事件
                val imageRecyclerView = holder?.findView(R.id.rv_photo) as CRecyclerView
                // The nested photo grid gets its own listener so that a tap on one photo opens a
                // preview of all the images in this entry.
                imageRecyclerView.recyclerBinder.setOnSetDataListener(object :
                    RecyclerBinder.OnSetDataListener<JSONObject>() {
                    override fun setData(
                        index: Int,
                        holder: ViewHolder?,
                        newItem: JSONObject?,
                        oldItem: JSONObject?
                    ) {
                        super.setData(index, holder, item, oldItem)
                        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // 获取图片URL列表
                                val imgView = holder.findView(R.id.iv_cell_photo) as CImageView
                                // Any version other than "1" stores its images inside the HTML
                                // content, while version "1" stores them as objects in photo_arr,
                                // each with a photo field.
                                val urls = if (item.optString("version") != "1") {
                                    // 从HTML文本中提取图片
                                    WebViewUtil.getImagePath(
                                        item.optString("content")
                                    )
                                } else {
                                    // JSON数组中的图片
                                    val imageList = ArrayList<String>()
                                    val photos = item.optJSONArray("photo_arr")
                                    if (photos != null && photos.length() > 0) {
                                        for (i in 0 until photos.length()) {
                                            val photo = photos.getJSONObject(i).optString("photo")
                                            imageList.add(photo)
                                        }
                                    }
                                    imageList
                                }
                                val views = SparseArray<CImageView>()
                                views.put(0, imgView)
                                // Nothing is previewed when the entry has no images.
                                if (null == urls || urls.isEmpty()) return
                                // The start index is the position of the tapped image's
                                // mappingValue in the URL list.
                                PhotoPickLogic.openPreview(
                                    this@UserDetailFgm,
                                    urls.indexOf(imgView.mappingValue),
                                    urls as ArrayList<String>
                                )
                            }
                        })
                    }
                })
            }
        })
        // Gives the binder a unique key taken from the owner essay API string resource before the
        // first page is requested.
        mRv.recyclerBinder.setUnique(getString(R.string.api_owner_essay_v5))
        mRv.recyclerBinder.loadNew()
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20169))
        rightTextView?.setText(R.string.str_app_text20205)
        rightTextView?.setTextColor(resources.getColor(R.color.app_text_hint, null))
        rightTextView?.setVisibility(View.VISIBLE)
        mLyoDiary.isSelected = true
        // Adds the owner and logged-in user ids to every header request, read at request time.
        mLyoBind.layoutBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("ownerid", ownerId)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
            }
        })
        // List requests also send cryptonym 0 along with the two ids.
        mRv.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("ownerid", ownerId)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("cryptonym", 0)
            }
        })
        // mRv must sit directly inside a CSmoothRefreshLayout, or this cast throws.
        val smooth = mRv.parent as CSmoothRefreshLayout
        smooth.setOnRefreshListener(object : SimpleRefreshListener() {
            override fun onLoadingMore() {
                // load(false) fetches the next page without clearing what is already shown.
                mRv.recyclerBinder.load(false)
            }

            // Refresh posts the header again and clears both shownDates and the rows, so date
            // flags start fresh for the new first page.
            override fun onRefreshing() {
                mLyoBind.layoutBinder.post()
                shownDates.clear()
                mRv.recyclerBinder.adapter?.clear()
                mRv.recyclerBinder.loadNew()
            }
        })
        mLyoBind.layoutBinder.setConnectCallback(LoadingCallback(this))
        mRv.recyclerBinder.setConnectCallback(LoadingCallback(this))
        // Pads the toolbar by the status bar height so its content sits below the status bar.
        homeToolbar?.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0)

        loadDiaryList()
    }


    @ViewAnnotation.ClickAnnotation(id = [R.id.btn_app_topbar_left, R.id.home_person_detail_attention, R.id.tv_user_leave])
    override fun onCreate(state: Bundle?) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.lyo_user_detail)
        super.onCreate(state)
    }

    /**
     * A notify_create update re-posts the header request, and any exception goes to
     * handleException.
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                    mLyoBind.layoutBinder.post()
                }

                else -> {}
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }

    override fun onViewClick(v: View) {
        try {
            super.onViewClick(v)
            when (v.id) {
                R.id.btn_app_topbar_right_txt -> {
                    startFragment(MySettingFeedbackFgm())
                }

                // The avatar URL comes from the header binder's resolved data.
                R.id.iv_avatar -> {
                    if (isBusy()) return
                    PhotoPickLogic.previewSingle(
                        this,
                        mLyoBind.bindAttrs.resolvedData.optString("avatar")
                    )
                }

                R.id.home_person_detail_attention -> {
                    if (isBusy()) return
                    val binder = mLyoBind.layoutBinder
                    // The header's bound data is passed to the helper along with the tapped view.
                    SocialRequestHelper.toggleAttention(
                        v,
                        binder.bindData,
                        this@UserDetailFgm
                    )
                }

                R.id.lyo_user_diary, R.id.lyo_user_recommend -> {
                    if (isBusy()) return
                    when (v.id) {
                        R.id.lyo_user_diary -> loadDiaryList()

                        R.id.lyo_user_recommend -> {

                        }
                    }
                }

                R.id.tv_user_leave -> {
                    if (isBusy()) return
                    // Opens the message board for this owner.
                    val fgm = LeaveMsgBoardFgm()
                    fgm.transferData("ownerid", ownerId)
                    startFragment(fgm)
                }
            }
        } catch (ex: Exception) {
            handleException(ex)
        }
    }
}
