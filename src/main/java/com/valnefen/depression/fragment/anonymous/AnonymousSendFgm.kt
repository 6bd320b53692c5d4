/*
 * Lets the logged-in user send an anonymous message to a chosen recipient, or a reply when
 * contentData's "type" is REPLY, through a form bound to lyoBind's layout binder. initView fills
 * the binder with the login user. It registers an intercept that adds recipient, sender, nickname
 * and reply ids before each request, and a completion callback that closes the page, shows a tip
 * and either closes the details page or saves the recipient. The recipient comes from contentData,
 * then the saved preference, and a "notify_selected" update can replace it. Tapping the top-bar
 * right button validates and, if the nickname changed, updates it before posting.
 */
package com.valnefen.depression.fragment.anonymous

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import org.json.JSONObject
import utils.PreferenceUtils
import view.CEditText
import view.CLinearLayout
import view.CTextView

class AnonymousSendFgm : BaseFragment() {
    /**
     * 布局控件声明，通过注解获取id
     */
    @field:ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var lyoBind: CLinearLayout

    @field:ViewAnnotation.FindAnnotation(id = R.id.lyo_private_nick)
    lateinit var lyoNick: CLinearLayout

    @field:ViewAnnotation.FindAnnotation(id = R.id.et_private_nick)
    lateinit var etNick: CEditText

    @field:ViewAnnotation.FindAnnotation(id = R.id.textEditText)
    lateinit var etContent: CEditText

    @field:ViewAnnotation.FindAnnotation(id = R.id.tv_anonymous_to)
    lateinit var tvTo: CTextView

    /**
     * Recipient JSON: its "consumerid" is sent as toid and its "nickname" is shown in tvTo; after
     * a successful non-reply send it is saved under "AnonymousUser".
     */
    private var targetData = JSONObject()

    /**
     * 初始化控件
     */
    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20068))
        mBtnRightTxt.text = getString(R.string.str_app_text20020)

        // 绑定数据实体
        lyoBind.getLayoutBinder().fill(UserEntity.getLoginUser())
        mBtnRightTxt.setTextColorResource(R.color.app_theme)
        mBtnRightTxt.visibility = View.VISIBLE
        mBtnRightTxt.setOnClickListener(clickListener)

        // 设置完成监听
        lyoBind.getLayoutBinder().setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(res: NetResponse?) {
                super.onSuccess(res)
                finish()
                // The "anonymousTips" flag makes str_app_text20077 show only on the first
                // successful send; every later send shows str_app_text20081 instead.
                if (!PreferenceUtils.getBoolean2("anonymousTips", false)) {
                    showErrorRes(R.string.str_app_text20077)
                    PreferenceUtils.putBoolean2("anonymousTips", true)
                } else {
                    showWarningRes(R.string.str_app_text20081)
                }
                // Replies close the details page through EventBus, while new messages store the
                // recipient so the next visit defaults to it.
                if (contentData.opt("type") === SendType.REPLY) {
                    // 关闭原匿名页面
                    EventBus.post(AnonymousDetailsFgm::class.java, "notify_close")
                } else {
                    // 保存匿名对象
                    PreferenceUtils.putString2("AnonymousUser", targetData.toString())
                }
            }
        })
        // 增加额外属性
        lyoBind.getLayoutBinder().setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // optString yields an empty toid when targetData has no consumerid.
                maker.putParam("toid", targetData.optString("consumerid"))
                maker.putParam("fromid", UserEntity.getLoginUserID())
                maker.putParam("nickname", etNick.text.toString())
                if (contentData.opt("type") === SendType.REPLY) maker.putParam("replyid", contentData?.optString("replyid"))
            }
        })
        // 回复消失的属性
        if (contentData.opt("type") === SendType.REPLY) {
            // In reply mode the nickname row is dropped and the binder's unique is switched to
            // api_private_reply, so post() sends the reply request instead.
            lyoBind.removeView(lyoNick)
            lyoBind.getLayoutBinder().setUnique(getString(R.string.api_private_reply))
            etContent.hint = getString(R.string.str_app_text20097)
        }
        // 默认显示
        targetData = contentData.optJSONObject("AnonymousUser") ?: JSONObject()
        // Example: with no "AnonymousUser" in contentData, targetData is {} and isNull is true, so
        // the saved preference is parsed; a null or empty preference falls back to "{}", leaving
        // tvTo blank.
        if (targetData.isNull("consumerid")) {
            targetData = JSONObject(PreferenceUtils.getString2("AnonymousUser").takeUnless { it.isNullOrEmpty() } ?: "{}")
        }
        tvTo.text = targetData.optString("nickname")
        // 异步由onNotifyUpdate()执行
        sendNotifyUpdateThis("notify_delay_load", null, 200)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when(v.id) {
            R.id.btn_app_topbar_right_txt -> {
                // A failed valid(false, true) stops both the nickname update and the post.
                if (!valid(false, true)) return
                // Example: "Tom(可修改)" becomes "Tom" before it is compared or sent.
                etNick.setText(etNick.text.toString().replace("(可修改)", "")) // 去除可修改字样
                // With a changed nickname, updateNick posts only from its own success callback, so
                // a failed nickname update sends nothing.
                if (etNick.text.toString() == UserEntity.getLoginUserEntity().anonymousNick) { // 如果昵称一样则跳过修改
                    lyoBind.getLayoutBinder().post()
                } else {
                    updateNick()
                }
            }
        }
    }

    private fun updateNick() {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_consumer_nick_update))
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("nickname", etNick.text.toString())
        maker.setListener(object : LoadingCallback(this@AnonymousSendFgm) {
            override fun onSuccess(netResponse: NetResponse?) {
                super.onSuccess(netResponse)
                // 修改昵称需要更新缓存数据
                JsonCache.instance.update(null, UserEntity.getLoginUser().put("nickname", etNick.text.toString()))
                YApp.hasUserData()
                lyoBind.getLayoutBinder().post()
            }
        })
        maker.execute()
    }

    /**
     * 生命周期函数回调
     */
    @ViewAnnotation.ClickAnnotation(id = [2131296735])
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_private_send)
        super.onCreate(bundle)
    }

    /**
     * 各fragment之间通信
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A null tag returns without handling anything.
            when (notifyUpdateEntity.getNotifyTag() ?: return) {
                "notify_create" -> {
                }
                "notify_selected" -> {
                    // The cast throws if obj is not a JSONObject, which the catch below hands to
                    // handleException.
                    targetData = notifyUpdateEntity.obj as JSONObject
                    transferData("AnonymousUser", targetData) // 联动回传数据
                    tvTo.text = targetData.optString("nickname")
                }
                "notify_delay_load" -> if (UserEntity.getLoginUserEntity().anonymousNick.isNullOrEmpty()) {
                    etNick.setText(getString(R.string.str_app_text20116, UserEntity.getLoginUserEntity().name))
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    enum class SendType {
        CREATE, REPLY
    }
}
