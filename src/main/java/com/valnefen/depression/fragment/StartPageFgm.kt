/*
 * Splash screen. On each resume it asks for storage permission below API 29, then restores login,
 * loads config and starts a self-notification countdown. Each tick lowers a counter. When the
 * counter reaches zero, the screen opens IndexActivity if logged in, otherwise LoginActivity.
 * notifyAutoRunning keeps repeated resumes from starting a second countdown.
 */
package com.valnefen.depression.fragment

import android.Manifest
import android.os.Build
import android.os.Bundle
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.activity.IndexActivity
import com.valnefen.depression.activity.LoginActivity
import com.valnefen.depression.base.BaseFragment
import entities.NotifyUpdateEntity
import helper.ExceptionReporter
import obj.CApplication
import utils.AppUtils
import view.CFragment

class StartPageFgm : BaseFragment() {

    // 剩余的自动通知次数
    private var notifyAutoTimes = 4

    // 定时是否正在进行
    private var notifyAutoRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // 传入布局
        setContentView(R.layout.lyo_welcome_page)

        super.onCreate(savedInstanceState)

        ExceptionReporter.initialize()
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        super.onNotifyUpdate(notifyUpdateEntity)
        val notifyTag = notifyUpdateEntity.notifyTag
        when (notifyTag) {
            // 页面自动超时
            notifyAutoTag -> {
                // Starting from 4, the ticks at 0, 1 and 2 seconds take the count to 3, 2 and 1.
                // The tick at 3 seconds reaches 0 and opens the next screen.
                notifyAutoTimes--
                // 跳转到相应的Activity
                if (notifyAutoTimes <= 0) {
                    // The flag is cleared here so that a later resetAndNotify can start a new
                    // countdown.
                    notifyAutoRunning = false
                    // 延时去其他页面
                    if (YApp.isLoggedIn()) {
                        // 跳转到主页
                        AppUtils.startActivityByClass(IndexActivity::class.java)
                    } else {
                        // 跳转到登录页
                        AppUtils.startActivityByClass(LoginActivity::class.java)
                    }
                } else {
                    // 1秒后继续递归
                    sendNotifyUpdateThis(notifyAutoTag, null, 1000)
                }
            }
        }
    }

    private fun resetAndNotify() {
        // 初始化配置
        YApp.restoreLogin(null)

        // 初始化配置文件
        YApp.initConfig()

        // restoreLogin and initConfig still run on every call. Only the countdown start is
        // guarded.
        if (notifyAutoRunning) {
            return
        }
        notifyAutoRunning = true
        notifyAutoTimes = 4

        // 向自己发送通知, 开始定时
        sendNotifyUpdateThis(notifyAutoTag, null, 0)
    }

    override fun onResume() {
        super.onResume()

        // The storage permissions are requested only below API 29. On newer versions the countdown
        // starts at once.
        if (Build.VERSION.SDK_INT < 29) {
            // 申请存储权限
            checkRequestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object : CFragment.OnRequestPermissionsResultListener {

                    // A refusal only shows a message. The splash still proceeds exactly as it does
                    // on success.
                    override fun fail(permissions: MutableList<String>) {
                        // 提示权限被拒绝
                        showMessage(CApplication.appContext.getString(R.string.str_permission_text1))

                        // 直接开始
                        resetAndNotify()
                    }

                    override fun success() {
                        resetAndNotify()
                    }
                })
        } else {
            resetAndNotify()
        }
    }

    companion object {

        private const val notifyAutoTag = "NOTIFY_AUTO"

    }

}
