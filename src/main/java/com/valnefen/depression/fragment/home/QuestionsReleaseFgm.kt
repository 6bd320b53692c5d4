/*
 * Composes rich-text content in a RichEditor and submits it through the layout binder on lyoBind.
 * The top-bar right text acts as the submit button: onViewClick runs valid(post = false, isSubmit
 * = true) and only then calls post(). Before the request runs, the maker hook adds the logged-in
 * user ID and the editor's current HTML as parameters. On success the screen finishes and a
 * one-time tip is shown. Picked photos are uploaded with OssUploader, and their URLs are inserted
 * into the editor only if every upload succeeds.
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
import com.valnefen.depression.entity.UserEntity
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import entities.NotifyUpdateEntity
import oss.upload.OssUploader
import oss.upload.UploadCallback
import jp.wasabeef.richeditor.RichEditor
import net.NetResponse
import utils.PreferenceUtils
import utils.ResourceUtils
import utils.ViewUtil
import view.CLinearLayout
import view.helper.PopMenuHelper

class QuestionsReleaseFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.re_release)
    lateinit var richEditor: RichEditor

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var lyoBind: CLinearLayout


    private var photoPickLogic: PhotoPickLogic? = null


    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            // Exceptions from the base handling are passed to handleException.
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {


                }
                "notify_delay_load" -> {

                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }



    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20142))

        // rightTextView is dereferenced with !!, so initView throws if the base class has not set
        // it by this point.
        rightTextView!!.text = getString(R.string.str_app_release)
        rightTextView!!.setTextColorResource(R.color.app_theme)
        rightTextView!!.setOnClickListener(clickListener)
        richEditor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String?) {
                // Runs on every text change and resets the font color to the main text color, so
                // the typed text keeps that color.
                richEditor.setEditorFontColor(ResourceUtils.getColorById(R.color.app_text_main))
            }
        })

        richEditor.setPlaceholder(getString(R.string.str_app_text20060))


        // The font menu is inflated with no parent, and all seven of its options send their clicks
        // to the shared clickListener.
        val viewFont = ViewUtil.inflate(R.layout.dia_font_type, null)
        viewFont.findViewById<View>(R.id.lyo_font_bold).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_italic).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_strikethrough).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_size1).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_size2).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_size3).setOnClickListener(clickListener)

        viewFont.findViewById<View>(R.id.lyo_font_size4).setOnClickListener(clickListener)

        PopMenuHelper(viewFont)



        photoPickLogic = PhotoPickLogic(this)

        photoPickLogic?.setMediaType(3880)
        // At most three items can be picked in one selection.
        photoPickLogic?.setMaxSelectNum(3)

        photoPickLogic?.setGifMode(true)


        photoPickLogic?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
            override fun onPhotosSelected(photoArr: List<String>) {
                try {
                    // An empty selection returns before the loading state is turned on, so no
                    // matching false call is needed.
                    if (photoArr.isEmpty()) {
                        return
                    }
                    // This true call is paired with the false calls in the upload callbacks below.
                    onVisibilityChanged(true)
                    OssUploader.instance.uploadFiles(photoArr, "recommend", object : UploadCallback() {

                        override fun onUploadFail(request: PutObjectRequest?, exception: Exception?, index: Int) {
                            super.onUploadFail(request, exception, index)
                            // Called once for each failed file, so several failures turn the state
                            // off several times.
                            onVisibilityChanged(false)
                        }

                        override fun onAllFinished(succeeded: List<OssUploader.UploadResult>?, failed: List<OssUploader.UploadResult>?) {
                            super.onAllFinished(succeeded, failed)
                            onVisibilityChanged(false)
                            // A null failed list counts as a failure, and a single failed file
                            // means no image is inserted, even those that did upload.
                            if (failed == null || failed.size != 0) {
                                onVisibilityChanged(false)
                                showMessageRes(R.string.str_net_error)
                                return
                            }

                            // 所有图片上传成功
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    // Focus comes first so the images go in at the editor's
                                    // cursor.
                                    if (!richEditor.hasFocus()) {
                                        richEditor.focusEditor()
                                    }

                                    succeeded?.forEach {

                                        // Each uploaded URL is used both as the image source and
                                        // as its alt text.
                                        richEditor.insertImage(it.url, it.url)

                                    }
                                    // Calls the editor's JavaScript to add a line break after the
                                    // inserted images.
                                    richEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML('<br>');")
                                }
                            })
                        }
                    })
                } catch (e: Exception) {
                    handleException(e)
                }

            }
        })


        lyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(res: NetResponse?) {
                super.onSuccess(res)
                // The screen finishes before the message is shown. The first success shows one
                // message and sets the "anonymousTips" flag, and every later success shows the
                // other one.
                finish()
                val bol = PreferenceUtils.getBoolean2("anonymousTips", false)
                if (!bol) {
                    showErrorRes(R.string.str_app_text20150)
                    PreferenceUtils.putBoolean2("anonymousTips", true)
                } else {
                    showWarningRes(R.string.str_app_text20081)
                }

            }
        })

        lyoBind.layoutBinder.setMakerIntercept(object : MakerListener() {

            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // The parameters are added just before the request runs, so the content is the
                // editor's HTML at the moment of submitting.
                maker.putParam("refid", UserEntity.getLoginUserID())
                maker.putParam("content", richEditor.getHtml())

            }

        })


    }


    @ViewAnnotation.ClickAnnotation(id = [2131296799, 2131296800, 2131296801, 2131296802])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_private_send_v4)
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.btn_app_topbar_right_txt -> {
                // Validation runs without posting (post = false), and the request is then sent by
                // the explicit post() call below, only if validation passed.
                if (!valid(post = false, isSubmit = true)) {
                    return
                }
                lyoBind.layoutBinder.post()
            }
        }


    }


}
