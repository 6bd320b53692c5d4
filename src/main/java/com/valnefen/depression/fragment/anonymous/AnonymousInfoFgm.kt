/*
 * Edits the signed-in user's anonymous profile: nickname, avatar, anonymity state, homepage
 * visibility and one identity label. initView fills the form either from the user's real profile,
 * when no anonymous profile exists yet, or from the stored anonymous JSON, then loads the label
 * options from the server. On save, onViewClick checks the input and uploads a local avatar first
 * if needed. It then posts through the layout binder, whose intercept adds the switch and label
 * values. The binder's success callback refreshes the cached user, pushes the anonymous nick and
 * image to the IM profile, tells PrivateHomeFgm to reload and closes the page.
 */
package com.valnefen.depression.fragment.anonymous

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.AvatarChoiceDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.home.PrivateHomeFgm
import com.valnefen.depression.fragment.my.ReceivePrivateFgm
import data.JsonCache
import entities.NotifyUpdateEntity
import net.NetResponse
import event.bus.EventBus
import obj.KeyValueNode
import org.json.JSONObject
import uicontrols.OptionView
import oss.upload.OssUploader
import oss.upload.UploadCallback
import view.CEditText
import view.CImageView
import view.CLinearLayout
import view.CSwitch

/**
 * 匿名信息
 */
class AnonymousInfoFgm : BaseFragment() {

    /**
     * 提交
     */
    @ViewAnnotation.FindAnnotation(id=R.id.lyo_app_bind)
    lateinit var lyoBind:CLinearLayout

    /**
     * 昵称
     */
    @ViewAnnotation.FindAnnotation(id=R.id.et_anonymous_nick)
    lateinit var etNick:CEditText

    /**
     * 匿名开关
     */
    @ViewAnnotation.FindAnnotation(id=R.id.st_anonymous)
    lateinit var swNick: CSwitch

    /**
     * 主页可见性开关
     */
    @ViewAnnotation.FindAnnotation(id=R.id.st_enable_view)
    lateinit var swView:CSwitch

    /**
     * 用户标签
     */
    @ViewAnnotation.FindAnnotation(id=R.id.ov_label)
    lateinit var ovLabel:OptionView

    /**
     * 头像图片
     */
    @ViewAnnotation.FindAnnotation(id=R.id.iv_anonymous_avatar)
    lateinit var ivAvatar:CImageView

    /**
     * 是否尚未创建过匿名信息
     */
    private var nicknameMissing = false


    override fun asyncInitView() {
        super.asyncInitView()
    }

    override fun initView() {
        super.initView()

        setTitle(getString(R.string.str_app_text20059))

        // Every anonymous field read below comes from this login user's anonymous JSON; a missing
        // "nickname" key is taken to mean no anonymous profile has been created yet.
        val ConsumerEntity = UserEntity.getLoginUserEntity()

        // 当昵称字段不存在，证明没有创建过昵称
        if (!ConsumerEntity.getAnonymousJson().has("nickname")) {
            // Later makes an avatar mandatory on submit, because the first save creates the
            // profile.
            nicknameMissing = true
            // 获取实体绑定器
            val binder = lyoBind.layoutBinder
            // Points the binder at the create endpoint; otherwise the binder keeps whatever
            // endpoint the layout already carries.
            binder.setUnique(getString(R.string.api_private_user_create))
            // 取一下用户的昵称与头像
            transferData("image", ConsumerEntity.getAvatar())
            // The real avatar is both stored as the "image" data value and shown, so a first save
            // sends the real avatar's address unless the user picks another.
            ivAvatar.setMappingValue(ConsumerEntity.getAvatar())
            etNick.setText(ConsumerEntity.getName())
        } else {
            // 通过实体填充视图
            lyoBind.getLayoutBinder().fill(ConsumerEntity.getAnonymousJson())

            // 设置状态
            val AnonymousEntity = JsonCache.instance.getByPath(
                null, ConsumerEntity.getAnonymousJson()
            )

            if (AnonymousEntity != null) {
                // State 90 means anonymity is on; any other value, or a missing entity, leaves the
                // switch as the layout set it.
                if (AnonymousEntity.optInt("state") == 90) swNick.setChecked(true)
            }
            // The switch is the inverse of enable_view: enable_view true shows it unchecked.
            swView.setChecked(!ConsumerEntity.getAnonymousJson().optBoolean("enable_view"))
            transferData("image", ConsumerEntity.getAnonymousJson().optString("image"))
        }


        rightTextView.setText(getString(R.string.str_app_save))
        rightTextView.setTextColorResource(R.color.app_theme)

        // 添加服务器连接回调
        lyoBind.getLayoutBinder().setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)

                // 更新实体
                JsonCache.instance.update(null, response?.data)
                // Runs after the cache update, so the anonymous nick and image read just below
                // come from the server's response.
                YApp.refreshLoginUser()
                // 修改IM中的昵称与头像
                val profiles = HashMap<String, Any>()
                profiles["Tag_Profile_IM_Nick"] =
                    (UserEntity.getLoginUserEntity().getAnonymousNick())
                profiles["Tag_Profile_IM_Image"] =
                    UserEntity.getLoginUserEntity().getAnonymousImage()
                // The IM profile update is asynchronous and its result is ignored; finish() below
                // does not wait for it.
                TIMFriendshipManager.getInstance().modifySelfProfile(
                    profiles,
                    object : TIMCallBack {
                        override fun onError(code: Int, desc: String?) {
                        }

                        override fun onSuccess() {
                            // 重新查询一次自己的信息
                            TIMFriendshipManager.getInstance().getSelfProfile(object :
                                TIMValueCallBack<TIMUserProfile> {
                                override fun onSuccess(result: TIMUserProfile) {
                                }

                                override fun onError(code: Int, desc: String) {
                                }
                            })
                        }
                    }
                )
                // Takes the first selected label, which the submit check guarantees exists; the
                // full-width ＃ is stripped, so a value like "＃work" is posted as "work".
                val value = ((ovLabel.getSelectedOption()[0] as KeyValueNode).value)
                    .replace("＃", "")
                // 通知首页重新加载
                EventBus.post(
                    PrivateHomeFgm::class.java,
                    "notify_reload", value
                )
                // 完成提交
                finish()
            }
        })
        // Adds fields to every binder request, so both the create and update calls carry the
        // switch, avatar and label values.
        lyoBind.getLayoutBinder().setMakerIntercept(object : MakerListener() {


            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // State is 90 when anonymity is on and 100 when it is off, matching the check in
                // initView.
                maker.putParam("consumerid", UserEntity.getLoginUserEntity().getConsumerId())
                // 昵称状态
                maker.putParam("state", if (swNick.isChecked()) 90 else 100)
                // 是否显示自己的主页
                maker.putParam("enable_view", !swView.isChecked())
                // 用户自定义头像
                maker.putParam("image", getDataString("image"))
                // Sends the user's IM identifier along with the profile.
                maker.putParam(
                    "tim_identifier",
                    (UserEntity.getLoginUserEntity().tim_identifier)
                )
                // 身份标签
                maker.putParam(
                    "identity",
                    ((ovLabel.getSelectedOption()[0] as KeyValueNode).value)
                )
            }

        })

        // 获取分类列表
        val maker = ExecuteMaker()
        // Category type 12000 supplies the identity label options.
        maker.setPostName(getString(R.string.api_category_get))
        maker.putParam("type", 12000)
        maker.setListener(object : LoadingCallback(this) {

            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                val list = response?.list
                if (list != null) {
                    for (json: JSONObject? in list) {
                        val category = JsonCache.instance.getByPath(null, json)
                        // Each option keeps the category code as key and name as value; the
                        // identity sent on submit is this name value.
                        ovLabel.addOption(
                            (
                                KeyValueNode(
                                    category.optString("code"),
                                    category.optString("name")
                            ))
                        )
                    }
                }
                // The current identity is selected only after all options are added and the list
                // is refreshed, so the value can match an existing option.
                ovLabel.notifyDataSetChanged()
                // 获取当前匿名信息
                val AnonymousEntity = JsonCache.instance.getByPath(
                    null, (
                            UserEntity.getLoginUserEntity().anonymousJson
                            )
                )
                // With no anonymous entity the value passed is null.
                ovLabel.setSelectValue(AnonymousEntity?.optString("identity"))

            }
        })

        // The request runs once per initView; the options fill in when it returns.
        maker.execute()
    }


    /**
     * 点击事件
     * @param view
     */
    override fun onViewClick(view: View?) {
        super.onViewClick(view)

        // Submit runs the checks in order: field validation, then label, then the first-time
        // avatar. Any failure shows a message and posts nothing.
        when(view?.id) {
            // 提交
            R.id.btn_app_topbar_right_txt -> {
                // 校验输入
                if (!valid()) return
                // 要求必须选择标签，首次创建时必须设置头像
                if (ovLabel.getSelectedOption().size == 0)
                    return  showSuccessRes(R.string.str_app_text20110)
                if (nicknameMissing) {
                    // On a first save an empty "image" value blocks submission.
                    if (getDataString("image").isNullOrEmpty())
                        return  showSuccessRes(R.string.str_app_text20151)
                }
                // 图片不是网络图片则重新进行上传
                if (!getDataString("image").startsWith("http")) {
                    // 显示忙的状态
                    onVisibilityChanged(true)
                    // The single local avatar path is wrapped in a list because the uploader takes
                    // many files.
                    val list = ArrayList<String>()
                    list.add(getDataString("image"))
                    // 上传文件
                    OssUploader.instance.uploadFiles(list, "private", object : UploadCallback() {
                        override fun onUploadFail(
                            request: PutObjectRequest?,
                            exception: Exception?,
                            index: Int
                        ) {
                            // A failed file clears the busy state and shows a network error; the
                            // post is not sent.
                            super.onUploadFail(request, exception, index)
                            // 隐藏忙的状态
                            onVisibilityChanged(false)
                            showMessageRes(R.string.str_net_error)
                        }


                        override fun onAllFinished(
                            succeeded: MutableList<OssUploader.UploadResult?>?,
                            failed: MutableList<OssUploader.UploadResult?>?
                        ) {
                            super.onAllFinished(succeeded, failed)
                            // 隐藏忙的状态
                            onVisibilityChanged(false)
                            // Only a non-null, empty failure list counts as success. The first
                            // result's URL then replaces the local path, so the repeated post
                            // sends the uploaded address.
                            if (failed != null && failed.size == 0) {
                                // 设置图片网络地址
                                transferData("image", succeeded?.get(0)?.url)
                                // 重新执行提交
                                lyoBind.layoutBinder.post()
                            } else {
                                // 如果有上传失败的图片，提示网络异常
                                showMessageRes(R.string.str_net_error)
                            }

                        }


                    })
                } else {
                    // An "http" image is already remote and is posted unchanged.
                    lyoBind.layoutBinder.post()
                }
            }
            R.id.lyo_info_reply -> {
                startFragment(ReceivePrivateFgm())
            }
            R.id.lyo_anonymous_avatar -> {
                // Blocks opening the avatar picker while an upload is running.
                if (isBusy()) return
                AvatarChoiceDialog(this).show()
            }

        }

    }

    /**
     * 图片选择后的回调通知
     * @param notify
     */
    override fun onNotifyUpdate(notify: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notify)

            // "notify_choice" carries the picked image address and may be a local path. Submit
            // uploads it later if it does not start with "http".
            when(notify.getNotifyTag()) {
                "notify_choice" -> {
                    // 图片链接地址
                    val url = notify.obj as String?
                    // 转移数据
                    transferData("image", url)
                    // Shows the chosen image right away, before any upload.
                    ivAvatar.loadFromUrl(url)
                }
                "notify_create" -> {}
            }
        } catch (e: java.lang.Exception) {
            // Any exception from the base handler or the cast is passed to handleException instead
            // of being thrown.
            handleException(e)
        }
    }

    /**
     * Only the reply entry and the avatar row are registered here; the top bar's save button also
     * goes through onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_info_reply,R.id.lyo_anonymous_avatar])
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base setup runs with this layout already
        // in place.
        setContentView(R.layout.lyo_anonyous_info)
        super.onCreate(savedInstanceState)
    }

}
