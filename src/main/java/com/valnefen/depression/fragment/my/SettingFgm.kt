/*
 * Acts as the settings screen: each tappable row is dispatched by id in onViewClick. Rows open
 * child fragments, share dialogs, the system app settings page, a reward dialog, an update check,
 * cache clearing, logout or an account-cancellation confirmation. The notification indicator is
 * re-read in both initView and onResume, so it reflects changes made in system settings. Account
 * cancellation runs through ConfirmDialog2, whose confirm listener posts the cancellation request
 * and logs out on success.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.request.SimpleCallback
import com.belmero.baselibrary.dialog.AnimatedDialog
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import base.BaseActivity
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.RewardDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import helper.ExceptionReporter
import obj.CApplication
import utils.AppUtils
import utils.ToastUtils
import view.CImageView

class SettingFgm: BaseFragment(){
    /**
     * Looked up in initView. Its selected state mirrors whether notifications are enabled.
     */
    private var notifyStateView:View?=null

    /**
     * Only ids listed here are routed to onViewClick, so a new row needs both an entry here and a
     * branch in the when below.
     */
    @ViewAnnotation.ClickAnnotation(id=[R.id.lyo_notify_state,R.id.lyo_notify_state,
        R.id.tv_user_share,R.id.tv_user_feed, R.id.tv_user_reward,
        R.id.tv_user_invite,R.id.tv_user_about,R.id.tv_user_check_update,R.id.tv_user_black,R.id.tv_user_clear,
        R.id.tv_setting_cancellation,R.id.tv_user_logout,R.id.tv_user_talk
    ])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_setting)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20196))
        notifyStateView = findViewById(R.id.tv_notify_state)
        // The selected state is read here and again in onResume after returning from app
        // settings.
        notifyStateView?.isSelected = AppUtils.isNotificationEnabled()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed here because lyo_notify_state sends the user to the system settings page, and
        // the choice made there is only visible when this fragment resumes.
        notifyStateView?.isSelected = AppUtils.isNotificationEnabled()
    }

    override fun onViewClick(view: View) {
        super.onViewClick(view)
        // Only the reward and cancellation branches assign this. Every other branch acts
        // immediately and leaves it null.
        var dialog:AnimatedDialog?=null
        when (view.id) {
            R.id.tv_user_black -> {
                val attention = MyAttentionByShieldFgm()
                startFragment(attention)
            }

            R.id.lyo_notify_state -> {
                // No callback is used; the new state is picked up by onResume.
                AppUtils.openAppSettings(activity)
            }
            // 用户反馈
            R.id.tv_user_feed -> {
                val gnfgm = MySettingFeedbackFgm()
                startFragment(gnfgm)
            }
            // 分享
            R.id.tv_user_share -> {
                val title = ""
                val content = ""
                SocialRequestHelper.showShareDialog(this@SettingFgm,title,content,"","https://cdn.app.example/sys/share-poster.jpg")
            }
            // BaseActivity is required by RewardDialog, so this cast throws if the host activity
            // is of another type.
            R.id.tv_user_reward -> dialog = RewardDialog(activity as BaseActivity)
            // 邀请
            R.id.tv_user_invite  -> {
                val title = ""
                val content = "偶然发现一个神仙软件——《失格日记》，快去应用商店搜索下载试试吧～"
                SocialRequestHelper.showShareDialog(this@SettingFgm,title,content,"","")
            }

            // 关于
            R.id.tv_user_about ->{
                val aboutAppFgm = MySettingAboutAppFgm()
                startFragment(aboutAppFgm)
            }
            // 注销
            R.id.tv_setting_cancellation ->{
                // CancelAccountListener runs only when the user confirms in this dialog.
                dialog = ConfirmDialog2.create(activity, getString(R.string.str_app_text20209),"注销后当前用户信息将丢失，确定注销账号？",CancelAccountListener)
            }
            // 退出
            R.id.tv_user_logout ->{
                val app = CApplication.appContext as YApp
                app.logout()
            }
            // 谈谈
            R.id.tv_user_talk ->{
                val talkFgm = MyFounderFgm()
                startFragment(talkFgm)
            }
            // 核查更新
            R.id.tv_user_check_update ->{
                // A failed check and a "no update" result show the same warning string.
                ExceptionReporter.checkUpdate(activity, object : ExceptionReporter.CheckUpdateListener {
                    override fun checkUpdateFailed(e: Exception?) {
                        showWarningRes(R.string.str_app_text20112)
                    }

                    override fun onNoUpdateAvailable() {
                        showWarningRes(R.string.str_app_text20112)
                    }
                })
            }
            // 清除缓存
            R.id.tv_user_clear ->{
                // Only the image cache held by CImageView is cleared, followed by a success toast.
                CImageView.clearAllCache()
                ToastUtils.showLongSuccess(getString(R.string.str_app_text20025))
            }
        }
        // A single animateIn call serves both dialog-producing branches.
        dialog?.animateIn()
    }

    /**
     * Errors from the base handler are caught and passed to handleException. The notify_create
     * branch currently takes no action.
     */
    override fun onNotifyUpdate(updateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(updateEntity)
            when(updateEntity.notifyTag) {
                "notify_create" -> {

                }

            }
        }catch (e:Exception){
            handleException(e)
        }
    }
    /***
     * 确认注销账号
     */
    object  CancelAccountListener  : View.OnClickListener{
        /**
         * Being an object, this listener holds no fragment reference. It reads the user id at
         * click time and does its work through the request and callback only.
         */
        override  fun onClick(view: View?) {
            val maker = bind.maker.ExecuteMaker()
            // The post name is passed as a literal string here, unlike the other requests in these
            // fragments, which resolve it with getString.
            maker.setPostName("api_user_cancellation")
            maker.putParam("consumerid", UserEntity.getLoginUserID())
            maker.setListener(CancelAccountCallback())
            maker.execute()
        }


        // 注销成功后退出登录
        class CancelAccountCallback: SimpleCallback(){
            /**
             * Logout happens only after the server reports success. On failure the user stays
             * logged in.
             */
            override fun onSuccess(response: net.NetResponse?) {
                super.onSuccess(response)
                val app = CApplication.appContext as YApp
                app.logout()
            }
        }

    }
}
