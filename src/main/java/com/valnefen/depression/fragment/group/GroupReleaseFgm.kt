/*
 * Composes a post for a group in a rich-text editor and sends it through the binder of mLyoBind.
 * Toolbar clicks and the font popup's options all arrive in onViewClick, which applies formatting
 * or inserts rules, links or uploaded images. The draft HTML is saved to user storage on every
 * text change and restored when the screen opens. The publish button runs its checks and then
 * calls post, whose interceptor adds the HTML content, the group id from contentData and the user
 * id. On success the draft is cleared, GroupDetailFgm is told to refresh and the screen closes.
 */
package com.valnefen.depression.fragment.group

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.config.History
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MyEditFgm
import com.valnefen.depression.util.SocialRequestHelper
import event.bus.EventBus
import jp.wasabeef.richeditor.RichEditor
import net.NetResponse
import oss.upload.OssUploader
import oss.upload.UploadCallback
import utils.ResourceUtils
import utils.ViewUtil
import view.CLinearLayout
import view.helper.PopMenuHelper

class GroupReleaseFgm : BaseFragment(){
    @ViewAnnotation.FindAnnotation(id = R.id.re_release)
    lateinit var richEditor : RichEditor
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout
    private var photoPickLogic : PhotoPickLogic? = null
    lateinit var mPopFont: PopMenuHelper
    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.str_app_talk))
        mBtnRightTxt.text = getString(R.string.str_app_release)
        mBtnRightTxt.setTextColorResource(R.color.app_theme)
        mBtnRightTxt.setOnClickListener(clickListener)
        // RichEditor holds a single text-change listener, so this one applies only until the
        // listener set at the end of initView replaces it.
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener{
            override fun onTextChange(text: String?) {
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))

            }
        })

        richEditor.setPlaceholder(getString(R.string.str_app_text20136))
        // Content of the font popup; each option id here has a matching branch in onViewClick,
        // reached through clickListener.
        var fontView = ViewUtil.inflate(R.layout.dia_font_type,null)
        fontView.findViewById<View>(R.id.lyo_font_bold).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_italic).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_strikethrough).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_size1).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_size2).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_size3).setOnClickListener(clickListener)
        fontView.findViewById<View>(R.id.lyo_font_size4).setOnClickListener(clickListener)
        mPopFont = PopMenuHelper(fontView)

        photoPickLogic = PhotoPickLogic(this).also {
            it.setMediaType(3880)
            // At most three pictures per pick.
            it.setMaxSelectNum(3)
            it.setPhotoCallback(object : PhotoPickLogic.PhotoCallback(){
                override fun onPhotosSelected(photoArr: List<String>) {
                    try {
                        // An empty selection does nothing and starts no upload.
                        if (photoArr.isEmpty())
                            return
                        onVisibilityChanged(true)
                        // Uploads every picked path in one batch; the callbacks report each single
                        // file's failure and then the end of the whole batch.
                        OssUploader.instance.uploadFiles(photoArr,"recommend",object : UploadCallback(){
                            override fun onUploadFail(uploadPath: PutObjectRequest?, localPath: Exception?, position: Int) {
                                super.onUploadFail(uploadPath, localPath, position)
                                onVisibilityChanged(false)
                            }

                            override fun onAllFinished(successList: List<OssUploader.UploadResult>?, failList: List<OssUploader.UploadResult>?) {
                                super.onAllFinished(successList, failList)
                                onVisibilityChanged(false)
                                // Images are inserted only when the fail list is non-null and
                                // empty; a single failure, or a null list, shows the network error
                                // and inserts none of the successful uploads either.
                                if (failList?.size == 0) {
                                    // RichEditor is a WebView, so these editor calls are posted to
                                    // the UI thread.
                                    runOnUiThread(object : Runnable{
                                        override fun run() {
                                            if (!richEditor.hasFocus()) {
                                                richEditor.focusEditor()
                                            }
                                            successList?.forEach {
                                                // Each uploaded URL serves as both the image source
                                                // and its alt text.
                                                richEditor.insertImage(it.url,it.url)
                                            }
                                            // Adds a line break after the images so further typing
                                            // starts on a new line.
                                            richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<br>');")
                                        }
                                    })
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
        }

        // 配置圈子数据
        mLyoBind.layoutBinder.setMakerIntercept(object : MakerListener(){
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // Runs when post() fires, so content is the editor HTML at the moment of
                // publishing.
                maker.putParam("content",richEditor.html)
                // Requires contentData to hold a "group" JSON object; its groupid names the target
                // group.
                maker.putParam("groupid",contentData.optJSONObject("group").optString("groupid"))
                maker.putParam("refid",UserEntity.getLoginUserID())
            }
        })

        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this@GroupReleaseFgm){
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                // Clears the saved draft so the next compose screen starts empty.
                SocialRequestHelper.removeUserStorage(History.Recommend.name)
                showWarningRes(R.string.str_app_text20131)
                // Sends the refresh tag to GroupDetailFgm before this screen finishes.
                EventBus.post(GroupDetailFgm::class.java,"notify_refresh_on_resume")
                finish()
            }
        })

        addAutoCloseEditText(richEditor)


        // Restores the draft that the listener below saves under the same History.Recommend key.
        richEditor.setHtml(SocialRequestHelper.loadUserStorage(History.Recommend.name))
        richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
        // Replaces the earlier listener: besides resetting the text color, every change now writes
        // the current HTML to storage as the draft.
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener{
            override fun onTextChange(text: String?) {
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
                SocialRequestHelper.saveUserStorage(History.Recommend.name,richEditor.html)
            }
        })
    }

    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_rich_font, R.id.lyo_rich_hr, R.id.lyo_rich_image, R.id.lyo_rich_link])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_group_release)
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.btn_app_topbar_right_txt->{
                // Checks run in this order: busy, valid(), a profile name, then non-empty HTML;
                // post() runs only when all of them pass.
                if (isBusy())
                    return
                if (!valid())
                    return
                var loginUserEntity =  UserEntity.getLoginUserEntity();
                // A user without a name is sent to MyEditFgm instead of publishing.
                if (loginUserEntity.name.isEmpty()){
                    showSuccessRes(R.string.str_app_text20115)
                    var fgm = MyEditFgm()
                    startFragment(fgm)
                    return
                }
                if (richEditor.html.isEmpty()){
                    showSuccessRes(R.string.str_app_text20038)
                    return
                }

                // Triggers the request; the interceptor set in initView fills its params and the
                // LoadingCallback handles the reply.
                mLyoBind.layoutBinder.post()
            }

            R.id.lyo_rich_font -> {
                mPopFont.showAsUp(view)
            }
            R.id.lyo_font_bold -> {
                richEditor.setBold()
            }
            R.id.lyo_font_italic -> {
                richEditor.setItalic()
            }
            R.id.lyo_font_strikethrough -> {
                richEditor.setStrikeThrough()
            }
            R.id.lyo_font_size1 -> {
                // The four size options map to heading levels 1 to 4.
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
                // Inserts a horizontal rule at the caret through the editor's JavaScript.
                richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<hr>');")
            }

            R.id.lyo_rich_image->{
                // Hides the keyboard before the gallery opens.
                closeSoftInput()
                photoPickLogic?.openGallery2()
            }
            R.id.lyo_rich_link->{
                var dialog = InputConfirmDialog(activity)
                dialog.titleView.text = getString(R.string.str_app_text20098)
                dialog.titleView.visibility = View.VISIBLE
                dialog.msgEdit.hint = "插入网址即可，不要附加文字"
                dialog.confirmButton.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        dialog.dismissDialog()
                        // The typed text becomes the link URL unchanged; the visible label comes
                        // from a string resource.
                        richEditor.insertLink(dialog.msgEdit.text.toString(), getString(R.string.str_app_text20084))

                    }
                })
                dialog.showDialog()
            }
        }
    }
}
