/*
 * Lets the user write a post in a WebView-based rich-text editor, pick a city, add images, links
 * and rules, and send it through the bound layout's request. A new post starts from a stored draft
 * that is saved again on each text change and removed after a successful send. When the fragment
 * data holds an ESSAY object with an essayid, initView switches to edit mode, fills the editor and
 * city from it and points the request at the update endpoint. Just before each send, the maker
 * interceptor adds the id, the city label and the editor HTML as request parameters.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.dialog.DialogUtils
import com.belmero.baselibrary.dialog.PickerDialog
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.config.History
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MyEditFgm
import com.valnefen.depression.util.SocialRequestHelper
import bind.convert.DateUtils
import jp.wasabeef.richeditor.RichEditor
import net.NetResponse
import oss.upload.OssUploader
import oss.upload.UploadCallback
import org.json.JSONObject
import app.host.TreeNode
import utils.ResourceUtils
import utils.ViewUtil
import view.CLinearLayout
import view.CTextView
import view.helper.PopMenuHelper

class ActivityReleaseFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.re_release)
    lateinit var richEditor: RichEditor

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CLinearLayout
    /**
     * Created in initView and null before that, so every use goes through a safe call.
     */
    private var photoPickLogic: PhotoPickLogic? = null

    @ViewAnnotation.FindAnnotation(id = R.id.tv_my_city)
    lateinit var cityView: CTextView

    lateinit var fontMenu: PopMenuHelper

    /**
     * Created in asyncInitView; its selection callback writes the chosen area into cityView.
     */
    lateinit var areaDialog: PickerDialog
    /**
     * Set only in initView, when the passed essay has an essayid; it picks the update parameters
     * over the create ones and turns off draft saving.
     */
    var isEdit = false
        private set
    var essayData: JSONObject? = null
        private set

    override fun asyncInitView() {
        super.asyncInitView()
        areaDialog = DialogUtils.createAreaPicker(activity)
        areaDialog.setCallback(object : PickerDialog.SelectionListener() {
            // The nodes are read by index 0, 1 and 2; the level-0 value is passed as the first
            // argument only when the level-1 value is 市辖区, and null is passed otherwise.
            override fun onSelected(nodes: Array<TreeNode<TreeNode<*>>?>?) {
                super.onSelected(nodes)
                cityView.setText(
                    FieldInterceptor.getArea(
                        if (nodes?.get(1)?.value?.toString() == "市辖区") nodes?.get(0)?.value?.toString() else null,
                        nodes?.get(1)?.value?.toString(),
                        nodes?.get(2)?.value?.toString()
                    )
                )
            }
        })
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20154))
        rightTextView.text = getString(R.string.str_app_release)
        rightTextView.setTextColorResource(R.color.app_theme)
        rightTextView.setOnClickListener(clickListener)

        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
            }

        })
        richEditor.setPlaceholder(getString(R.string.str_app_text20157))

        // Inflated with no parent; its seven items share clickListener, so their taps land in
        // onViewClick.
        val menuView = ViewUtil.inflateView(
            R.layout.dia_font_type,
            null
        )
        menuView.findViewById<View>(R.id.lyo_font_bold).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_italic).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_strikethrough).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_size1).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_size2).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_size3).setOnClickListener(clickListener)
        menuView.findViewById<View>(R.id.lyo_font_size4).setOnClickListener(clickListener)
        fontMenu = PopMenuHelper(menuView)

        photoPickLogic = PhotoPickLogic(this)
        photoPickLogic?.setMediaType(3880)
        // A single pick is limited to three images.
        photoPickLogic?.setMaxSelectNum(3)
        photoPickLogic?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
            override fun onPhotosSelected(photoArr: List<String>) {
                try {
                    if (photoArr.isEmpty()) {
                        return
                    }
                    // Loading is shown before the upload and hidden again in both the per-file
                    // failure callback and the final callback.
                    onVisibilityChanged(true)
                    OssUploader.instance.uploadFiles(photoArr, "recommend", object : UploadCallback() {
                        override fun onUploadFail(
                            i: com.alibaba.sdk.android.oss.model.PutObjectRequest?,
                            oSSException: Exception?,
                            index: Int
                        ) {
                            super.onUploadFail(i, oSSException, index)
                            onVisibilityChanged(false)
                        }

                        override fun onAllFinished(successList: List<OssUploader.UploadResult>?, failList: List<OssUploader.UploadResult>?) {
                            super.onAllFinished(successList, failList)
                            onVisibilityChanged(false) // 上传完成后隐藏loading
                            // Images are inserted only when failList is non-null and empty; for
                            // example, with 3 picked and 1 failed, failList has size 1, so the
                            // error shows and none of the 2 uploaded images are inserted.
                            if (failList != null && failList.size == 0) {
                                // The editor is a WebView, which must be touched on the main
                                // thread.
                                runOnUiThread(object : Runnable {
                                    override fun run() {
                                        // Focusing first makes sure the images go into the editor.
                                        if (!richEditor.hasFocus()) {
                                            richEditor.focusEditor()
                                        }
                                        successList?.forEach { result ->
                                            richEditor.insertImage(result.url, result.url)
                                        }
                                        // After the images, a line break is inserted at the caret
                                        // through the editor's own script functions, in the same
                                        // way the rule button inserts an hr.
                                        richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<br>');")
                                    }
                                })
                            } else {
                                onVisibilityChanged(false) // 上传失败后隐藏loading
                                showMessageRes(R.string.str_net_error)
                            }
                        }
                    })
                } catch (e: Exception) {
                    handleException(e)
                }
            }
        })
        bindLayout.layoutBinder.setMakerIntercept(object : MakerListener() {
            // Runs before each request that the bound layout sends, so the parameters always
            // reflect the current editor HTML and city text.
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                val tag: String
                val text: String?
                if (isEdit) {
                    // Updates also send the current time as crtime.
                    maker.putParam("crtime", DateUtils.nowString())
                    tag = "essayid"
                    text = essayData?.optString("essayid")
                } else {
                    tag = "refid"
                    text = UserEntity.getLoginUserID()
                }

                // For example, a new post sends refid set to the login user id, together with
                // labels and content, while an update sends crtime, essayid, labels and content.
                maker.putParam(tag, text)
                maker.putParam("labels", cityView.text.toString())
                maker.putParam("content", richEditor.getHtml())

            }
        })
        bindLayout.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                // The draft is removed after any successful send, in edit mode as well.
                SocialRequestHelper.removeUserStorage(History.Activity.name)
                showWarningRes(R.string.str_app_text20131)
                finish()
            }
        })

        addAutoCloseEditText(richEditor)

        // The stored draft is loaded first; in edit mode the essay content at the end of initView
        // replaces it.
        richEditor.setHtml(SocialRequestHelper.loadUserStorage(History.Activity.name))
        richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
        // Keeps a draft of new content; edits of an existing essay are not stored
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
                if (!isEdit) {
                    SocialRequestHelper.saveUserStorage(History.Activity.name, richEditor.getHtml())
                }
            }
        })
        // contentData comes from the base fragment; the essay counts only if it has an essayid.
        essayData = contentData.optJSONObject("ESSAY")
        if (essayData != null && essayData!!.has("essayid")) {
            isEdit = true
            cityView.setText(essayData!!.optString("labels"))
            richEditor.setHtml(essayData!!.optString("content"))
            // Points the same bound request at the update API instead of the layout's default.
            bindLayout.layoutBinder.setUnique(getString(R.string.api_essay_update))

        }
    }

    /**
     * These ids are the clickable views that initView does not give clickListener directly.
     */
    @ViewAnnotation.ClickAnnotation(
        id = [R.id.lyo_rich_font, R.id.lyo_rich_image, R.id.lyo_rich_link, R.id.lyo_rich_hr, R.id.lyo_my_city]
    )
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_activity_release)
        super.onCreate(bundle)
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.btn_app_topbar_right_txt -> {
                // A send is skipped while a request is busy or when valid() fails.
                if (isBusy() || !valid()) {
                    return
                }

                // A user with an empty name is sent to the profile editor before they can post.
                val loginUserEntity = UserEntity.getLoginUserEntity()
                if (loginUserEntity.getName().isEmpty()) {
                    showSuccessRes(R.string.str_app_text20115)
                    val myEditFragment = MyEditFgm()
                    startFragment(myEditFragment)
                    return
                }

                if (richEditor.getHtml().isEmpty()) {
                    showSuccessRes(R.string.str_app_text20038)
                    return
                }
                // Sending runs the interceptor's beforeExecute and then the connect callback set
                // in initView.
                bindLayout.layoutBinder.post()
            }

            R.id.lyo_rich_font -> {
                fontMenu.showAsUp(view)
            }
            // 粗体
            R.id.lyo_font_bold -> {
                richEditor.setBold()
            }
            // 斜体
            R.id.lyo_font_italic -> {
                richEditor.setItalic()
            }
            // 删除线
            R.id.lyo_font_strikethrough -> {
                richEditor.setStrikeThrough()
            }
            // 字号
            R.id.lyo_font_size1 -> {
                // The four size buttons map to heading levels 1 to 4.
                richEditor.setHeading(1)
            }

            R.id.lyo_font_size2 -> {
                richEditor.setHeading(2)
            }

            R.id.lyo_font_size3 -> {
                richEditor.setHeading(3)
            }

            R.id.lyo_font_size4 -> {
                richEditor.setHeading(4)
            }

            R.id.lyo_rich_hr -> {
                richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<hr>');")
            }

            R.id.lyo_rich_image -> {
                // The keyboard is closed before the gallery opens over the editor.
                closeSoftInput()
                photoPickLogic?.openGallery2()
            }

            R.id.lyo_rich_link -> {
                val dialog = InputConfirmDialog(activity)
                dialog.titleView.text = getString(R.string.str_app_text20098)
                dialog.titleView.visibility = View.VISIBLE
                dialog.msgEdit.hint = "插入网址即可，不要附加文字"
                dialog.confirmButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dialog.dismissDialog()
                        // The typed text is used as the link address without checks, and a fixed
                        // string is used as its title; the dialog is dismissed first.
                        richEditor.insertLink(dialog.msgEdit.text.toString(),getString(R.string.str_app_text20084))
                    }
                })
                dialog.showDialog()
            }

          R.id.lyo_my_city -> {
                // Opens the area picker created in asyncInitView.
                areaDialog.show2()
            }
        }
    }

}
