/*
 * Shows the logged-in user's own profile page: a header bound to the user's data, and one list
 * that switches between three tabs (diaries, recommendations, and received private confessions) by
 * swapping its row layout, row binding, request parameters and endpoint. initView wires the header
 * request, the pull-to-refresh and load-more handlers, the month picker, the background dialog and
 * the photo picker, then opens the diary tab. The diary and recommendation tabs share
 * displayedDates so that a date label shows on only the first row of each date. A chosen month in
 * selectedDate narrows those two tabs' requests. onViewClick routes taps to other pages, tab
 * switches, the month picker, or the background flow: pick a photo, upload it, and save its URL
 * through updateUserInfo.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import annotations.ViewAnnotation

import app.listener.MakerListener

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import oss.upload.OssUploader
import oss.upload.UploadCallback

import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.BackgroundChoiceDialog
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.LeaveMsgBoardFgm
import com.valnefen.depression.fragment.diary.OwnerDiaryFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.recommend.RecommendCollectionFgm
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm

import bind.convert.DateUtils

import data.JsonCache

import entities.NotifyUpdateEntity

import net.NetResponse

import obj.ViewHolder

import org.json.JSONObject

import app.host.SimpleRefreshListener

import uicontrols.DatePicker

import utils.PreferenceUtils
import utils.ResourceUtils
import utils.ViewUtil

import view.CAppBarLayout
import view.CFragment
import view.CImageView
import view.CRecyclerView
import view.CRelativeLayout
import view.CSmoothRefreshLayout
import view.CTextView

import java.util.Calendar
import java.util.Date

/**
 * The fields marked with FindAnnotation are filled from their layout ids, and those with click =
 * true also have their clicks delivered to onViewClick; all of them are used only after initView,
 * after onCreate has set the layout.
 */
class MineUserDetailFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.tv_user_time)
    var timeView: CTextView? = null
        private set

    /**
     * Shows a newly picked background photo as a local preview while it is still uploading.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.iv_user_bg)
    var bgImage: CImageView? = null
        private set

    @ViewAnnotation.FindAnnotation(click = true, id = R.id.lyo_user_diary)
    lateinit var diaryLayout: CRelativeLayout

    @ViewAnnotation.FindAnnotation(click = true, id = R.id.lyo_user_recommend)
    lateinit var recommendLayout: CRelativeLayout

    @ViewAnnotation.FindAnnotation(click = true, id = R.id.lyo_user_cryptonym)
    lateinit var cryptonymLayout: CRelativeLayout

    @ViewAnnotation.FindAnnotation(id = R.id.tb_home)
    private var toolbar: ViewGroup? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_user_bg)
    private var bgLayout: ViewGroup? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CAppBarLayout

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app_dynamic)
    lateinit var recyclerView: CRecyclerView

    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_user_reward)
    private var rewardText: TextView? = null

    private var datePicker: DatePicker? = null

    /**
     * The month filter for the diary and recommendation requests; null means no time range is
     * sent. The month picker sets it, and pull-to-refresh clears it.
     */
    var selectedDate: Calendar? = null

    /** 背景设置弹窗  */
    var bgDialog: BackgroundChoiceDialog? = null
        private set

    /**已展示时间,避免重复展示  */
    val displayedDates = ArrayList<String>()
    /**
     * Limited to one photo in initView, so every photo callback reads only photoArr[0].
     */
    private var photoPicker: PhotoPickLogic? = null

    // 展示私密表白
    private fun showCryptonymTab() {
        // Only one tab cell is selected at a time; each show*Tab method sets all three flags.
        diaryLayout.isSelected = false
        recommendLayout.isSelected = false
        cryptonymLayout.isSelected = true
        // This tab uses its own row layout, while the diary and recommendation tabs share
        // cell_user_private_from's counterpart, cell_owner_diary2_v4.
        recyclerView.convertViewId = R.layout.cell_user_private_from
        recyclerView.recyclerBinder.emptyMessage = getString(R.string.str_app_text20075)
        // 接收而来的表白
        recyclerView.recyclerBinder
            .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                override fun setData(
                    position: Int,
                    holder: ViewHolder?, item: JSONObject, last: JSONObject?
                ) {
                    super.setData(position, holder, item, last)
                    // Tapping a received confession opens the private thread, keyed by the row's
                    // toid and fromid.
                    holder?.itemView?.setOnClickListener { view: View? ->
                        val intent: CFragment = ReceiveToPrivateFgmV5()
                        intent.transferData("toid", item.optString("toid"))
                        intent.transferData("fromid", item.optString("fromid"))
                        startFragment(intent)
                    }
                    holder?.itemView
                        ?.setOnLongClickListener { // 删除表白行为
                            ConfirmDialog2
                                .create(activity, "", getString(R.string.str_app_delete_tips),
                                    View.OnClickListener { v: View? ->
                                        val maker = ExecuteMaker()
                                        maker.setPostName(getString(R.string.api_private_delete))
                                        maker.putParam("privateid", item.optString("privateid"))
                                        maker.putParam("fromid", UserEntity.getLoginUserID())
                                        maker.setListener(object : LoadingCallback(this@MineUserDetailFgm) {
                                            override fun onSuccess(response: NetResponse?) {
                                                super.onSuccess(response)
                                                recyclerView.recyclerBinder.remove(last)
                                            }
                                        })
                                        maker.execute()
                                    })
                                .show()
                            true
                        }
                }
            })
        recyclerView.recyclerBinder
            .setMakerIntercept(object : MakerListener() {
                override fun beforeExecute(maker: ExecuteMaker) {
                    super.beforeExecute(maker)
                    // This tab sends only consumerid, with no cryptonym flag and no month window,
                    // so selectedDate does not affect it.
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                }
            })
        // Points the binder at this tab's endpoint; the next refresh loads from it.
        recyclerView.recyclerBinder.setUnique(getString(R.string.api_private_from_v5))
        val parent = recyclerView.parent as CSmoothRefreshLayout
        // Triggers a reload so that the list shows rows from the new endpoint, layout and binding.
        parent.tryRefresh()
    }

    // 展示日记
    private fun showDiaryTab() {
        diaryLayout.isSelected = true
        recommendLayout.isSelected = false
        cryptonymLayout.isSelected = false
        recyclerView.convertViewId = R.layout.cell_owner_diary2_v4
        recyclerView.recyclerBinder.emptyMessage = getString(R.string.str_app_text20073)
        recyclerView.recyclerBinder
            .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                override fun setData(
                    position: Int,
                    holder: ViewHolder?, item: JSONObject, last: JSONObject?
                ) {
                    val textView =
                        holder?.findView(R.id.home_home_page_talk_content_tv) as CTextView?
                    if (textView != null) {
                        // Content is rendered as HTML when version is 2 or reftype is 2, and as
                        // plain text otherwise.
                        textView.setHtmlText(item.optInt("version") == 2 || item.optInt("reftype") == 2)
                    }
                    val date = FieldInterceptor.formatDate(item.optString("crtime"))
                    // Each row gets a date_visible flag before binding. It defaults to false only
                    // when the row has none yet, and a flag already present is left as it is.
                    if (!item.has("date_visible")) {
                        JsonCache.instance.update(null, item.put("date_visible", false))
                    }
                    // The first row bound for a given formatted date claims that date and shows
                    // its label. For example, with three rows on one day and two on the next, only
                    // the first and the fourth get date_visible true. The list must be cleared
                    // before a fresh load, or no row would get the label again.
                    if (!displayedDates.contains(date)) {
                        displayedDates.add(date)
                        JsonCache.instance.update(null, item.put("date_visible", true))
                    }
                    super.setData(position, holder, item, last)

                    holder?.itemView?.setOnClickListener { view: View? ->
                        val fgm =
                            if (item.optInt("reftype")
                                == 2
                            ) RecommendDetailFgm() else NewDiaryDetailFgm()
                        fgm.transferData("diary", item)
                        startFragment2(fgm)
                    }
                    val tagView = holder?.findView(R.id.tv_labels)
                    // Tapping the labels opens the user's own diary list, filtered by this row's
                    // labels.
                    tagView?.setOnClickListener { v: View? ->
                        if (isBusy) {
                            return@setOnClickListener
                        }
                        val fgm: CFragment = OwnerDiaryFgm()
                        fgm.transferData("labels", item.optString("labels"))
                        fgm.transferData("userid", UserEntity.getLoginUserID())
                        startFragment2(fgm)
                    }
                    val recyclerView =
                        holder?.findView(R.id.rv_photo) as CRecyclerView
                    // The nested photo list binds with the outer diary item, and a tap on any
                    // photo opens the same detail page as tapping the row.
                    recyclerView.recyclerBinder
                        .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                            override fun setData(
                                position: Int,
                                holder: ViewHolder?, listItem: JSONObject?, last: JSONObject?
                            ) {
                                super.setData(position, holder, item, last)
                                holder?.itemView?.setOnClickListener { view: View? ->
                                    val fgm = if (item.optInt("reftype") == 2) RecommendDetailFgm() else NewDiaryDetailFgm()
                                    fgm.transferData("diary", item)
                                    startFragment2(fgm)
                                }
                            }
                        })
                }
            })
        recyclerView.recyclerBinder
            .setMakerIntercept(object : MakerListener() {
                override fun beforeExecute(maker: ExecuteMaker) {
                    super.beforeExecute(maker)
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                    // cryptonym 0 selects diaries. The recommendation tab sends 1 to the same
                    // endpoint.
                    maker.putParam("cryptonym", 0)
                    // A chosen month narrows the diary query to that month: from its first day to
                    // the next month's, both formatted yyyy-MM-dd. With no selection, no time range
                    // is sent.
                    if (selectedDate != null) {
                        maker.putParam("stime",
                            DateUtils.format2("yyyy-MM-dd", selectedDate?.time))
                        maker.putParam("etime",
                            DateUtils.format2("yyyy-MM-dd",
                                DateUtils.addMonthsToFirstDay(
                                    selectedDate!!.clone() as Calendar,
                                    1)))
                    }
                }
            })
        // The diary and recommendation tabs share this endpoint and differ only in the cryptonym
        // parameter.
        recyclerView.recyclerBinder.setUnique(getString(R.string.api_owner_essay_v4))
        val parent = recyclerView.parent as CSmoothRefreshLayout
        parent.tryRefresh()
    }

    // 展示推荐数据
    private fun showRecommendTab() {
        diaryLayout.isSelected = false
        recommendLayout.isSelected = true
        cryptonymLayout.isSelected = false
        // Reuses the diary row layout and the same date-label logic; only the detail target and
        // the empty message differ.
        recyclerView.convertViewId = R.layout.cell_owner_diary2_v4
        recyclerView.recyclerBinder.emptyMessage = getString(R.string.str_app_text20074)
        recyclerView.recyclerBinder
            .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                override fun setData(
                    position: Int,
                    holder: ViewHolder?, item: JSONObject, last: JSONObject?
                ) {
                    val textView =
                        holder?.findView(R.id.home_home_page_talk_content_tv) as CTextView?
                    if (textView != null) {
                        textView.setHtmlText(item.optInt("version") == 2 || item.optInt("reftype") == 2)
                    }
                    val date = FieldInterceptor.formatDate(item.optString("crtime"))
                    if (!item.has("date_visible")) {
                        JsonCache.instance.update(null, item.put("date_visible", false))
                    }
                    if (!displayedDates.contains(date)) {
                        displayedDates.add(date)
                        JsonCache.instance.update(null, item.put("date_visible", true))
                    }
                    super.setData(position, holder, item, last)
                    // Unlike the diary tab, this always opens NewDiaryDetailFgm, whatever the
                    // row's reftype.
                    holder?.itemView?.setOnClickListener { v: View? ->
                        val intent: CFragment = NewDiaryDetailFgm()
                        intent.transferData("diary", item)
                        startFragment2(intent)
                    }
                    val photoList =
                        holder?.findView(R.id.rv_photo) as CRecyclerView
                    photoList.recyclerBinder
                        .setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
                            override fun setData(
                                position: Int,
                                holder: ViewHolder?, listItem: JSONObject?, last: JSONObject?
                            ) {
                                super.setData(position, holder, item, last)

                                holder?.itemView?.setOnClickListener { view: View? ->
                                    val intent: CFragment = NewDiaryDetailFgm()
                                    intent.transferData("diary", item)
                                    startFragment2(intent)
                                }
                            }
                        })
                }
            })
        recyclerView.recyclerBinder
            .setMakerIntercept(object : MakerListener() {
                override fun beforeExecute(maker: ExecuteMaker) {
                    super.beforeExecute(maker)
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                    maker.putParam("cryptonym", 1)
                    // The same month window as the diary tab.
                    if (selectedDate != null) {
                        maker.putParam("stime",
                            DateUtils.format2("yyyy-MM-dd", selectedDate?.time))
                        maker.putParam("etime",
                            DateUtils.format2("yyyy-MM-dd",
                                DateUtils.addMonthsToFirstDay(
                                    selectedDate!!.clone() as Calendar,
                                    1)))
                    }
                }
            })
        recyclerView.recyclerBinder.setUnique(getString(R.string.api_owner_essay_v4))
        val parent = recyclerView.parent as CSmoothRefreshLayout
        parent.tryRefresh()
    }

    /** 变更用户数据  */
    private fun updateUserInfo(key: String, value: String) {
        // Saves one profile field. Along with key and value it sends the user id and the current
        // name, so a request changes only the named field. On success the returned user object
        // replaces the cached one and the header is refilled from the login user.
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_consumer_update))
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("name", UserEntity.getLoginUserEntity().name)
        // The background reset buttons pass "-" as the value; the picker flows pass the uploaded
        // image URL.
        maker.putParam(key, value)
        maker.setListener(object : LoadingCallback(this@MineUserDetailFgm) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                val result = response?.data
                // The response is written to JsonCache by both saveObject and update, so the
                // cached copy and any views bound to it see the new user data.
                JsonCache.instance.saveObject(result)
                JsonCache.instance.update(null, result)
                bindLayout.layoutBinder.fill(UserEntity.getLoginUser())
                // Every key except bg_url shows the restart notice after saving.
                if (key != "bg_url") {
                    showWarning("设置成功，重启生效！")
                }
            }

            // onFinish runs whether or not the request succeeded, so the background dialog is
            // closed in both cases.
            override fun onFinish() {
                super.onFinish()
                bgDialog?.onDismiss()
            }
        })
        maker.execute()
    }

    /**
     * Uploads the picked image files into the "user" location and, if nothing failed, saves the
     * first result's URL under key through updateUserInfo. With one-photo selection, that is the
     * only image.
     */
    private fun uploadBackgroundImages(key: String, images: List<String>) {
        onVisibilityChanged(false)
        OssUploader.instance.uploadFiles(images, "user",
            object : UploadCallback() {
                override fun onUploadFail(
                    result: com.alibaba.sdk.android.oss.model.PutObjectRequest?, exception: Exception?,
                    index: Int
                ) {
                    super.onUploadFail(result, exception, index)
                    onVisibilityChanged(false)
                }

                override fun onAllFinished(results: List<OssUploader.UploadResult>?,
                                           failures: List<OssUploader.UploadResult>?) {
                    onVisibilityChanged(false)
                    // Saving happens only when the failure list exists and is empty. A null
                    // failure list, or any failure, shows the network error instead.
                    if (failures != null && failures.size == 0) {
                        val uploadResult = results?.get(0)
                        val imageUrl = uploadResult?.url.toString()
                        updateUserInfo(key, imageUrl)
                    } else {
                        onVisibilityChanged(false)
                        showMessageRes(R.string.str_net_error)
                    }
                }
            })
    }

    /**
     * Runs once the annotated views are bound. It sets up the title bar, the header and list
     * requests, the refresh handlers, the picker tools and the dialog, then loads the header and
     * opens the diary tab.
     */
    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20009))
        mBtnRightIc1.setImageResource(R.drawable.b4_more_3x)
        mBtnRightIc1.visibility = View.VISIBLE
        mBtnRightIc1.setOnClickListener(clickListener)
        diaryLayout.isSelected = true
        // Every header request carries ownerid set to the logged-in user, so the header always
        // shows this user's own data.
        bindLayout.layoutBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("ownerid", UserEntity.getLoginUserID())
            }
        })
        // Both the header and the list requests report through LoadingCallback bound to this
        // fragment.
        bindLayout.layoutBinder.setConnectCallback(LoadingCallback(this))
        recyclerView.recyclerBinder.setConnectCallback(LoadingCallback(this))
        val parent = recyclerView.parent as CSmoothRefreshLayout
        parent.setOnRefreshListener(object : SimpleRefreshListener() {
            // Pull-to-refresh also drops the month filter and the claimed dates, so it reloads the
            // current tab unfiltered from the start.
            override fun onRefreshing() {
                selectedDate = null
                recyclerView.recyclerBinder.adapter?.clear()
                displayedDates.clear()
                recyclerView.recyclerBinder.loadNew()
            }

            // Load-more keeps selectedDate and displayedDates, so later pages go on with the same
            // filter and date-label state.
            override fun onLoadingMore() {
                recyclerView.recyclerBinder.loadMore()
            }
        })
        // The picker selects a year and a month. Its first shown value is the current time, and
        // its start is one year before now.
        datePicker = DatePicker.build(activity)
        datePicker!!.setThemeColor(
            ResourceUtils.getColorFromContext(getActivity(),
                R.color.app_theme))
        datePicker?.let {
            it.setDate(Calendar.getInstance())
        }
        datePicker?.setSelectType(DatePicker.SelectType.YearMonth)
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, -1) // 年份减一
        datePicker?.setStartDate(c)
        // The dialog receives this fragment's clickListener, so its tv_bg_* buttons are handled in
        // onViewClick.
        bgDialog = BackgroundChoiceDialog(this, clickListener)
        val logic = PhotoPickLogic(this)
        logic.setMaxSelectNum(1)
        photoPicker = logic
        // Requests the header data; the intercept set above adds ownerid.
        bindLayout.layoutBinder.post()
        // Both the toolbar and the background area get top padding equal to the status bar height,
        // so their content sits below the status bar.
        toolbar?.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0)
        bgLayout?.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0)


        rewardText?.text = "设置背景"
        rewardText?.visibility = View.VISIBLE
        // The diary tab is shown first, matching diaryLayout having been selected above.
        showDiaryTab()
    }

    /**
     * These ids, in addition to the click = true fields, name the views whose clicks arrive in
     * onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(
        id = [R.id.v_user_bg, R.id.lyo_user_time, R.id.lyo_user_collect, R.id.lyo_user_attention, R.id.lyo_user_be_attention, R.id.lyo_user_leave, R.id.iv_avatar
        ]
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base onCreate runs, so whatever the base class does during
        // creation already has this layout.
        setContentView(R.layout.lyo_home_user_detail_v4)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(entity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(entity)
            // A null tag ends handling with no action, and notify_create is accepted without doing
            // anything.
            when (entity.notifyTag ?: return) {
                "notify_refresh_on_resume" -> bindLayout.layoutBinder.fill(UserEntity.getLoginUser())
                "notify_create" -> {
                }
                "notify_reload" -> {
                    // A reload clears the claimed dates so that date labels are assigned again
                    // from the first row, but it keeps selectedDate, unlike pull-to-refresh.
                    displayedDates.clear()
                    recyclerView.recyclerBinder.loadNew()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Most branches do nothing while isBusy is set. The avatar and the tv_bg_* dialog buttons are
     * not guarded this way.
     */
    override fun onViewClick(v: View) {
        try {
            super.onViewClick(v)
            var intent: BaseFragment
            when (v.id) {
                R.id.btn_app_topbar_right_ic1 -> {
                    if (isBusy) {
                        return
                    }
                    startFragment2(SettingFgm())
                }
                R.id.iv_avatar -> {
                    intent = MyEditFgm()
                    startFragment(intent)
                }
                R.id.lyo_user_attention -> {
                    if (isBusy) {
                        return
                    }
                    intent = MyAttentionFgm()
                    startFragment(intent)
                }

                R.id.lyo_user_be_attention -> {
                    if (isBusy) {
                        return
                    }
                    intent = AttentionMeFgm()
                    startFragment(intent)
                }

                R.id.lyo_user_collect -> {
                    if (isBusy) {
                        return
                    }
                    intent = RecommendCollectionFgm()
                    startFragment(intent)
                }

                R.id.lyo_user_leave -> {
                    if (isBusy) {
                        return
                    }
                    intent = LeaveMsgBoardFgm()
                    startFragment(intent)
                }

                R.id.lyo_user_diary -> {
                    if (isBusy) {
                        return
                    }
                    showDiaryTab()
                }

                R.id.lyo_user_recommend -> {
                    if (isBusy) {
                        return
                    }
                    showRecommendTab()
                }

                R.id.lyo_user_cryptonym -> {
                    if (isBusy) {
                        return
                    }
                    showCryptonymTab()
                }

                R.id.lyo_user_time -> {
                    if (isBusy) {
                        return
                    }
                    // The picker opens on the current month when no month is chosen, and on the
                    // chosen month otherwise.
                    if (selectedDate == null) {
                        datePicker?.setDate(Calendar.getInstance())
                    } else {
                        datePicker?.setDate(selectedDate)
                    }
                    datePicker?.setOnDateSelectedListener(
                        object : DatePicker.DateSelectCallback() {
                            override fun onDateSelected(date: Date?) {
                                super.onDateSelected(date)
                                // A pick builds a new Calendar from the returned Date, clears the
                                // claimed dates, shows the month in timeView, and reloads. The
                                // intercepts then read selectedDate to add stime and etime.
                                selectedDate = Calendar.getInstance()
                                selectedDate?.setTime(date)
                                displayedDates.clear()
                                timeView?.setMappingValue(DateUtils.formatSafe("yyyy 年 MM 月", date))
                                recyclerView?.recyclerBinder?.loadNew()
                            }
                        })
                }

                R.id.tv_user_reward -> {
                    if (isBusy) {
                        return
                    }
                    // Stores the setbg flag with value "1" before opening the dialog; the
                    // v_user_bg path opens the same dialog without writing it.
                    PreferenceUtils.putString2("setbg", "1")
                    bgDialog?.animateIn()
                }

                R.id.v_user_bg -> {
                    if (isBusy) {
                        return
                    }
                    bgDialog?.animateIn()
                }

                R.id.tv_bg_user -> {
                    // Each photo-picker branch first closes the dialog, sets a crop size, installs
                    // a callback for the chosen key, and then opens the gallery. The callback
                    // shows the local file at once and uploads it afterward.
                    bgDialog?.onDismiss()
                    // The user background is cropped to 750 by 560, while the essay,
                    // recommendation and private backgrounds use 500 by 800.
                    photoPicker?.setCropSize(750, 560) // 用户背景图
                    photoPicker?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                        override fun onPhotosSelected(photoArr: List<String>) {
                            super.onPhotosSelected(photoArr)
                            bgImage?.setMappingValue(photoArr[0])
                            uploadBackgroundImages("bg_url", photoArr)
                        }
                    })
                    photoPicker?.openGallery2()
                }

                // Each *_def button saves "-" for its key without picking or uploading a photo.
                R.id.tv_bg_user_def -> updateUserInfo("bg_url", "-")
                R.id.tv_bg_essay -> {
                    bgDialog?.onDismiss()
                    photoPicker?.setCropSize(500, 800) // 日记强调图片尺寸
                    photoPicker?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                        override fun onPhotosSelected(photoArr: List<String>) {
                            super.onPhotosSelected(photoArr)
                            bgImage?.setMappingValue(photoArr[0])
                            uploadBackgroundImages("essay_url", photoArr)
                        }
                    })
                    photoPicker?.openGallery2()
                }

                R.id.tv_bg_essay_def -> updateUserInfo("essay_url", "-")
                R.id.tv_bg_recommend -> {
                    bgDialog?.onDismiss()
                    photoPicker?.setCropSize(500, 800) // 推荐图片尺寸
                    photoPicker?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                        override fun onPhotosSelected(photoArr: List<String>) {
                            super.onPhotosSelected(photoArr)
                            bgImage?.setMappingValue(photoArr[0])
                            uploadBackgroundImages("recommend_url", photoArr)
                        }
                    })
                    photoPicker?.openGallery2()
                }

                R.id.tv_bg_recommend_def -> updateUserInfo("recommend_url", "-")
                R.id.tv_bg_private -> {
                    bgDialog?.onDismiss()
                    photoPicker?.setCropSize(500, 800)
                    photoPicker?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                        override fun onPhotosSelected(photoArr: List<String>) {
                            super.onPhotosSelected(photoArr)
                            bgImage?.setMappingValue(photoArr[0])
                            uploadBackgroundImages("private_url", photoArr)
                        }
                    })
                    photoPicker?.openGallery2()
                }

                R.id.tv_bg_private_def -> updateUserInfo("private_url", "-")
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
