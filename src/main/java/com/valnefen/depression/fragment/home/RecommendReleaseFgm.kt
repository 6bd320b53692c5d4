/*
 * Lets the user compose a recommendation post in a rich-text editor, choose labels and public or
 * private visibility, embed uploaded images and links, then submit it through the binder on
 * mLyoBind. initView wires it all together: picked photos go to OssUploader and come back as
 * images inserted on the UI thread, and the binder's intercept fills the request from the editor,
 * visibility and labels just before each post. Its success callback either clears the draft and
 * navigates, or tells the detail pages to reload. Edit mode starts only once the category request
 * returns and essayData holds an "essayid". That also switches the binder to the update API and
 * loads the existing content; otherwise the draft stored under History.Recommend is restored and
 * re-saved as the user types.
 */
package com.valnefen.depression.fragment.home

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.config.History
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MyEditFgm
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm
import com.valnefen.depression.util.SocialRequestHelper

import app.listener.MakerListener
import bind.maker.ExecuteMaker
import bind.convert.DateUtils
import data.JsonCache
import event.bus.EventBus
import oss.upload.OssUploader
import oss.upload.UploadCallback
import net.NetResponse
import obj.KeyValueNode

import jp.wasabeef.richeditor.RichEditor

import org.json.JSONObject

import uicontrols.OptionView

import utils.ResourceUtils
import utils.ViewUtil

import view.CFragment
import view.CLinearLayout
import view.CTextView
import view.helper.PopMenuHelper

/**
 * 发起推荐
 */
class RecommendReleaseFgm : BaseFragment() {
    /**
     * Its html is both the posted "content" and the locally cached draft.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.re_release)
    lateinit var richEditor: RichEditor

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    /**
     * Filled from the category request; selected values become the comma-joined "labels" param,
     * and the first one picks the diary home position after a public post.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.ov_label)
    lateinit var mOvLabel: OptionView
    /**
     * Created in initView; null before that, so image clicks are ignored until then.
     */
    private var photoPicker: PhotoPickLogic? = null

    /**
     * Kept mutually exclusive with mTvPrivate by onViewClick; public is selected by default in
     * initView.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.tv_diary_public, click = true)
    lateinit var mTvPublic: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.tv_diary_private, click = true)
    lateinit var mTvPrivate: CTextView
    /**
     * Assigned in initView; the lyo_rich_font click in onViewClick needs it set first.
     */
    lateinit var mPopFont: PopMenuHelper

    /**
     * Routes the four toolbar ids to onViewClick alongside the click-enabled annotated views.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_rich_font, R.id.lyo_rich_hr, R.id.lyo_rich_image, R.id.lyo_rich_link])
    override fun onCreate(bundle: Bundle?) {
        // The layout is set before super.onCreate so it exists when the base onCreate runs.
        setContentView(R.layout.lyo_recommend_release)
        super.onCreate(bundle)
    }

    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.str_app_talk))
        // The top-bar right text becomes the release button, handled by the
        // btn_app_topbar_right_txt case in onViewClick.
        mBtnRightTxt.text = getString(R.string.str_app_release)
        mBtnRightTxt.setTextColorResource(R.color.app_theme)
        mBtnRightTxt.setOnClickListener(clickListener)
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                //重置编辑器字体颜色
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
            }
        })
        mTvPublic.isSelected = true
        richEditor.setPlaceholder(getString(R.string.str_app_text20107))

        //初始弹层
        val diaFonts = ViewUtil.inflate(R.layout.dia_font_type, null)
        diaFonts.findViewById<View>(R.id.lyo_font_bold).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_italic).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_strikethrough).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_size1).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_size2).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_size3).setOnClickListener(clickListener)
        diaFonts.findViewById<View>(R.id.lyo_font_size4).setOnClickListener(clickListener)
        mPopFont = PopMenuHelper(diaFonts)
        //初始化相册
        photoPicker = PhotoPickLogic(this)
        photoPicker!!.setMediaType(3880)
        // At most three images per pick, and GIFs are allowed.
        photoPicker!!.setMaxSelectNum(3)
        photoPicker!!.setGifMode(true)
        photoPicker?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
            override fun onPhotosSelected(photoArr: List<String>) {
                try {
                    // An empty selection uploads nothing and never shows the busy state.
                    if (photoArr.isEmpty()) return
                    // Called with true before the upload, and with false on every failure and on
                    // completion.
                    onVisibilityChanged(true)
                    OssUploader.instance.uploadFiles(photoArr, "recommend", object : UploadCallback() {
                        override fun onUploadFail(file: PutObjectRequest?, exception: Exception?, index: Int) {
                            super.onUploadFail(file, exception, index)
                            onVisibilityChanged(false)
                        }

                        override fun onAllFinished(results: List<OssUploader.UploadResult>?, failed: List<OssUploader.UploadResult>?) {
                            super.onAllFinished(results, failed)
                            onVisibilityChanged(false)
                            // Images are inserted only if the failed list is non-null and empty.
                            // For example, with three picks and one failure, failed.size is 1:
                            // none of the three is inserted and a network error is shown.
                            if (failed != null && failed.size == 0) {
                                //图片上传成功且无失败
                                runOnUiThread {
                                    // Focus is taken first so the inserts land inside the editor.
                                    if (!richEditor.hasFocus()) {
                                        richEditor.focusEditor()
                                    }
                                    results?.forEach {
                                        // Each uploaded URL serves as both the image source and
                                        // its alt text.
                                        richEditor.insertImage(it.url, it.url)
                                    }
                                    // A line break after the images lets typing continue below
                                    // them.
                                    richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<br>');")
                                }
                            } else {
                                onVisibilityChanged(false)
                                showMessageRes(R.string.str_net_error)
                            }
                        }
                    })
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        })

        //编辑模式下始终传入原主文id
        mLyoBind.layoutBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("content", richEditor.html)
                if (editMode) {
                    val diary = contentData.optJSONObject("ESSAY")
                    //匿名改为公开时更新时间
                    if (diary != null && diary.optBoolean("cryptonym") && mTvPublic.isSelected) {
                        maker.putParam("crtime", DateUtils.nowString())
                    }
                    // The essayid comes from essayData, or is null if that is absent.
                    maker.putParam("essayid", if (essayData == null) {
                        null
                    } else {
                        essayData!!.optString("essayid")
                    })
                } else {
                    // New posts are tied to the logged-in user with reftype 1.
                    maker.putParam("reftype", 1)
                    maker.putParam("refid", UserEntity.getLoginUserID())
                }
                maker.putParam("cryptonym", mTvPrivate.isSelected)
                //标签
                val labels = StringBuilder()
                mOvLabel.selectedOption.forEach { item ->
                    labels.append(",")
                    labels.append(item.value)
                }
                if (labels.isNotEmpty()) {
                    maker.putParam("labels", labels.deleteCharAt(0).toString())
                }
            }
        })
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                if (!editMode) {
                    //发表新增
                    SocialRequestHelper.removeUserStorage(History.Recommend.name)
                    if (mTvPublic.isSelected) {
                        //通知日记首页切换位置
                        val labelNode = mOvLabel.selectedOption[0]
                        val position = if (labelNode.value == getString(R.string.str_app_text20133)) 0 else 1
                        EventBus.postDelayed(DiaryHomeFgmV3::class.java, "notify_position", position, 0L)
                        finish()
                    } else {
                        // A private post opens its detail page, using the response's redirectUrl
                        // as the essayid and an empty diary object.
                        val diary: CFragment = NewDiaryDetailFgm()
                        diary.transferData("essayid", response?.redirectUrl)
                        diary.transferData("diary", JSONObject())
                        startFragment(true, diary)
                    }
                } else {
                    //编辑后通知详情页刷新
                    EventBus.post(RecommendDetailFgm::class.java, "notify_reload")
                    EventBus.post(NewDiaryDetailFgm::class.java, "notify_reload")
                    finish()
                }
            }
        })
        //关闭键盘
        addAutoCloseEditText(richEditor)
        // The draft is restored before the caching listener below is attached.
        richEditor.html = SocialRequestHelper.loadUserStorage(History.Recommend.name)
        richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                //重置编辑器字体颜色
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
                // Only new posts are autosaved, so editing an essay never overwrites the draft.
                if (!editMode) {
                    //普通模式自动缓存
                    SocialRequestHelper.saveUserStorage(History.Recommend.name, richEditor.html)
                }
            }
        })
        // editMode is not set here; it waits for the category callback below.
        essayData = contentData.optJSONObject("ESSAY")
        //加载配置项
        val category = ExecuteMaker()
        category.setPostName(getString(R.string.api_category_get))
        category.putParam("type", 11000)
        category.setListener(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                val categoryList = response?.list
                categoryList?.forEach { item ->
                    val category = JsonCache.instance.getByPath(null, item)
                    mOvLabel.addOption(KeyValueNode(category.optString("code"), category.optString("name")))
                }
                //编辑模式转换
                if (essayData != null && essayData!!.has("essayid")) {
                    editMode = true
                    richEditor.html = essayData!!.optString("content")
                    mLyoBind.layoutBinder.setUnique(getString(R.string.api_essay_update))
                    mTvPrivate.isSelected = essayData!!.optBoolean("cryptonym")
                    mTvPublic.isSelected = !essayData!!.optBoolean("cryptonym")
                    //标签
                    mOvLabel.setSelectValue(essayData!!.optString("labels"))
                }
                // Refreshes the options after they are added and any saved labels are selected.
                mOvLabel.notifyDataSetChanged()
            }
        })
        category.execute()
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.btn_app_topbar_right_txt -> {
                // Clicks are ignored while busy or when valid() fails.
                if (isBusy || !valid()) return
                val selfUser = UserEntity.getLoginUserEntity()
                val name = selfUser.getName()
                // Without a user name the user is sent to profile editing instead of posting.
                if (name.isEmpty()) {
                    showSuccessRes(R.string.str_app_text20115)
                    startFragment(MyEditFgm())
                    return
                }
                // Public posts need at least one label; private ones may have none.
                if (mTvPublic.isSelected && mOvLabel.selectedOption.isEmpty()) {
                    showSuccessRes(R.string.str_app_text20036)
                    return
                }
                val content = richEditor.html
                if (content.isEmpty()) {
                    showSuccessRes(R.string.str_app_text20038)
                    return
                }
                // Posting fires the intercept above, then the connect callback.
                mLyoBind.layoutBinder.post()
            }
            // The font popup is anchored to the tapped toolbar button.
            R.id.lyo_rich_font -> mPopFont.showAsUp(view)
            R.id.lyo_font_bold -> richEditor.setBold()
            R.id.lyo_font_italic -> richEditor.setItalic()
            R.id.lyo_font_strikethrough -> richEditor.setStrikeThrough()
            // Size options 1 to 4 map to heading levels 1 to 4.
            R.id.lyo_font_size1 -> richEditor.setHeading(1)
            R.id.lyo_font_size2 -> richEditor.setHeading(2)
            R.id.lyo_font_size3 -> richEditor.setHeading(3)
            R.id.lyo_font_size4 -> richEditor.setHeading(4)
            R.id.lyo_rich_image -> {
                // The keyboard is closed before the gallery opens.
                closeSoftInput()
                photoPicker?.openGallery2()
            }
            R.id.lyo_rich_link -> {
                val linkTips = InputConfirmDialog(activity)
                linkTips.titleView.text = getString(R.string.str_app_text20098)
                linkTips.titleView.visibility = View.VISIBLE
                linkTips.msgEdit.hint = "插入网址即可，不要附加文字"
                linkTips.confirmButton.setOnClickListener {
                    linkTips.dismissDialog()
                    // The typed text becomes the link URL, shown with a fixed label string.
                    richEditor.insertLink(linkTips.msgEdit.getText().toString(), getString(R.string.str_app_text20084))
                }
                linkTips.showDialog()
            }
            // Inserts a horizontal rule at the cursor through the editor's script.
            R.id.lyo_rich_hr -> richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<hr>');")
            R.id.tv_diary_public -> {
                mTvPublic.isSelected = true
                mTvPrivate.isSelected = false
            }
            R.id.tv_diary_private -> {
                mTvPublic.isSelected = false
                mTvPrivate.isSelected = true
            }
        }
    }

    //编辑模式
    var editMode = false

    //编辑信息
    var essayData: JSONObject? = null
        private set
}
