/*
 * Edits the logged-in user's city, area and avatar and saves them through the layout binder on
 * lyo_app_bind. A notify_create update fills that binder from the login user. The area picker sets
 * areaCode and the city text, and the photo picker stores a local image path. Saving validates the
 * input, uploads any new local avatar first and then posts. The binder's intercept adds
 * consumerid, city, area and avatar to the request. On success the returned user is cached,
 * MineUserDetailFgm is notified and the fragment closes.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import annotations.ViewAnnotation

import app.listener.MakerListener
import bind.maker.ExecuteMaker

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.belmero.baselibrary.dialog.DialogUtils
import com.belmero.baselibrary.dialog.PickerDialog
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity

import data.JsonCache

import entities.NotifyUpdateEntity

import event.bus.EventBus

import net.NetResponse

import oss.upload.OssUploader
import oss.upload.UploadCallback

import app.host.TreeNode

import utils.ResourceUtils

import view.CImageView
import view.CLinearLayout
import view.CTextView

class MyEditFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.tv_my_city)
    lateinit var mTvCity: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    @ViewAnnotation.FindAnnotation(id = R.id.my_header)
    lateinit var mIvHear: CImageView

    @ViewAnnotation.FindAnnotation(id = R.id.iv_header_bg)
    lateinit var mIvHeaderBg: CImageView

    private var photoPickLogic: PhotoPickLogic? = null

    private var areaPicker: PickerDialog? = null

    /**
     * Key of the third picked level. It stays empty until a pick with at least three levels is
     * made and is sent as area only when non-empty.
     */
    var areaCode: String? = ""

    /**
     * Remote URL from the last successful upload, sent as avatar when non-empty.
     */
    var avatarUrl: String = ""

    /**
     * Picked image that has not been uploaded yet. When it is empty, save posts straight away
     * without uploading.
     */
    var localAvatarPath: String = ""

    override fun asyncInitView() {
        super.asyncInitView()
        // The picker is created here in asyncInitView, so later uses go through ?. in case it is
        // still null.
        areaPicker = DialogUtils.createAreaPicker(activity)
        areaPicker?.setCallback(object : PickerDialog.SelectionListener() {
            override fun onSelected(selectedItems: Array<TreeNode<TreeNode<*>>>?) {
                super.onSelected(selectedItems)
                if (selectedItems != null) {
                    // With fewer than three levels, areaCode keeps its previous value.
                    if (selectedItems.size > 2) {
                        areaCode = selectedItems?.get(2)?.key?.toString()
                    }
                    var a: String? = null
                    // The first level's name is used only when the second level's value equals
                    // this fixed literal. Otherwise a stays null.
                    if (selectedItems.size > 1 && selectedItems[1].value.toString() == "市辖区") {
                        a = selectedItems[0].value?.toString()
                    }
                    var b: String? = null
                    if (selectedItems.size > 1) {
                        b = selectedItems[1].value?.toString()
                    }
                    var c: String? = null
                    if (selectedItems.size > 2) {
                        c = selectedItems[2].value?.toString()
                    }
                    // Example: picks [X, literal, Z] give getArea(X, literal, Z); [X, Y, Z] give
                    // getArea(null, Y, Z); [X, Y] give getArea(null, Y, null).
                    mTvCity.text = FieldInterceptor.getArea(a, b, c)
                }
            }
        })
    }

    override fun initView() {
        super.initView()

        setTitle(resources.getString(R.string.str_app_my_edit))

        // The top bar's right text is styled as the save action, and its clicks go through
        // clickListener to onViewClick.
        mBtnRightTxt.text = getText(R.string.str_app_save)
        mBtnRightTxt.setTextColor(ResourceUtils.getColorFromContext(activity, R.color.app_theme))
        mBtnRightTxt.setOnClickListener(clickListener)

        // Runs before each binder post. It adds consumerid and the city text as shown, plus area
        // and avatar only when they have been set.
        mLyoBind.layoutBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("city", mTvCity.text.toString())
                if (!TextUtils.isEmpty(areaCode)) {
                    maker.putParam("area", areaCode)
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    maker.putParam("avatar", avatarUrl)
                }
            }
        })
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this@MyEditFgm) {
            override fun onSuccess(result: NetResponse) {
                super.onSuccess(result)
                // The returned user data is saved and updated in JsonCache. Then MineUserDetailFgm
                // is sent notify_refresh_on_resume before this page closes.
                val userEntity = result.data
                JsonCache.instance.saveObject(userEntity)
                JsonCache.instance.update(null, userEntity)
                EventBus.post(MineUserDetailFgm::class.java, "notify_refresh_on_resume")
                finish()
            }
        })

        //image
        mIvHeaderBg.setImageResource(R.drawable.hear_bg)
        photoPickLogic = PhotoPickLogic(this)
        photoPickLogic?.setSquareSize(400)
        photoPickLogic?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
            // Only the first path is kept and previewed. An empty selection leaves the earlier
            // choice in place.
            override fun onPhotosSelected(photoArr: List<String>) {
                try {
                    if (photoArr.isEmpty()) {
                        return
                    }
                    localAvatarPath = photoArr[0]
                    mIvHear.loadLocalBitmap(photoArr[0])
                } catch (err: Exception) {
                    handleException(err)
                }
            }
        })
    }

    @ViewAnnotation.ClickAnnotation(id = [2131296786, 2131296777])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_edit)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_create" -> {
                    // Refills the form from the cached login user.
                    val loginUser = UserEntity.getLoginUser()
                    mLyoBind.layoutBinder.fill(loginUser)
                }
            }
        } catch (err: Exception) {
            handleException(err)
        }
    }

    override fun onViewClick(target: View?) {
        super.onViewClick(target)
        // The keyboard is closed on every click, before the id is checked.
        closeSoftInput()
        when (target?.id) {
            R.id.btn_app_topbar_right_txt -> {
                // If the fragment is busy or valid() fails, the save stops before any upload or
                // post.
                if (isBusy || !valid()) {
                    return
                }
                // With no new photo the form posts directly, reusing avatarUrl from an earlier
                // upload if there was one.
                if (TextUtils.isEmpty(localAvatarPath)) {
                    mLyoBind.layoutBinder.post()
                    return
                }
                // Paired with onVisibilityChanged(false) in both upload callbacks below.
                onVisibilityChanged(true)
                //upload avatar
                OssUploader.instance.uploadFiles(listOf(localAvatarPath), "avatar", object : UploadCallback() {

                    override fun onAllFinished(successList: MutableList<OssUploader.UploadResult>?, failList: MutableList<OssUploader.UploadResult>?) {
                        onVisibilityChanged(false)
                        // Any failed file, or a null fail list, stops with a network error
                        // message. localAvatarPath is kept, so the next save tries the upload
                        // again.
                        if (failList == null || failList.size != 0) {
                            onVisibilityChanged(false)
                            showMessageRes(R.string.str_net_error)
                            return
                        }
                        // Clearing the path means a later save, for example after a failed post,
                        // reuses avatarUrl instead of uploading again.
                        localAvatarPath = ""
                        avatarUrl = successList?.get(0)?.url.toString()
                        mLyoBind.layoutBinder.post()
                    }

                    // A per-file failure resets visibility at once. The error message comes from
                    // onAllFinished.
                    override fun onUploadFail(request: PutObjectRequest?, exception: Exception?, index: Int) {
                        super.onUploadFail(request, exception, index)
                        onVisibilityChanged(false)
                    }
                })
            }
            R.id.lyo_my_city -> {
                areaPicker?.show2()
            }
            R.id.lyo_header -> {
                photoPickLogic?.openGallery2()
            }
            else -> {
            }
        }
    }
}
