/*
 * Drives the login screen: third-party sign-in through ShareSDK for QQ, Sina Weibo and WeChat, a
 * visitor login, a hidden token entry reached by tapping the logo, and links to the two agreement
 * pages. Every login path installs an interceptor that adds its credential parameters and then
 * calls loginBinder.post(), so the request's shape depends on which method set the interceptor.
 * The connect callback built in initView handles the reply. On success it stores the returned
 * user, restores the session and opens IndexActivity; on certain failures it still caches a user
 * record and may open GuideFragment. Only the platform logins wait for the agreement row to be
 * selected.
 */
package com.valnefen.depression.fragment.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import annotations.ViewAnnotation
import bind.binder.BaseBinder
import bind.binder.LayoutBinder
import bind.convert.Convert
import bind.convert.DateUtils
import bind.maker.ExecuteMaker
import interfaces.IView
import app.listener.MakerListener
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.belmero.baselibrary.animation.EventRegister
import com.belmero.baselibrary.entity.ConfigEntity
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.activity.IndexActivity
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.GuideFragment
import com.valnefen.depression.fragment.common.WebViewFgm
import data.JsonCache
import net.NetResponse
import org.json.JSONObject
import utils.AppUtils
import view.CLinearLayout
import java.util.HashMap

class LoginFragment : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_login_agreement)
    lateinit var agreementLayout: CLinearLayout
    /**
     * Two-second window for counting logo taps; when it runs out, tapCount goes back to zero.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created in initView; the null-safe calls mean any login attempt made before then does
     * nothing.
     */
    private var loginBinder: LayoutBinder<*>? = null
    var tapCount = 0
    /**
     * City reported by the platform's user info during a fresh authorization. It keeps its
     * previous value when an existing authorization is reused, and it is sent only when non-empty.
     */
    var city = ""

    /**
     * The ids listed here are exactly the ones that onViewClick handles.
     */
    @ViewAnnotation.ClickAnnotation(id = [
        R.id.iv_logo,
        R.id.tv_visitant,
        R.id.iv_login_qq,
        R.id.iv_login_weibo,
        R.id.iv_login_wechat,
        R.id.lyo_login_agreement,
        R.id.tv_yinsi,
        R.id.tv_xieyi])
    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_login)
        super.onCreate(bundle)
    }

    /**
     * Sends the given token as access_token_sina, the same parameter a Weibo platform login uses.
     * Both the visitor button and the hidden token dialog log in through it.
     */
    internal class SinaTokenIntercept(private val token: String) : MakerListener() {

        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("access_token_sina", token)
        }
    }

    /**
     * First requires the agreement row to be selected; the lyo_login_agreement click toggles that
     * state. With SSO turned off, an authorization that is already valid logs in at once.
     * Otherwise showUser(null) starts authorization, and on completion the listener saves the
     * reported city and then logs in. An error or a cancel leaves the screen unchanged.
     */
    private fun authorizePlatform(name: String?) {
        if (!agreementLayout.isSelected()) {
            showSuccess("请阅读并同意用户协议")
            return
        }
        val platform = ShareSDK.getPlatform(name)
        platform.SSOSetting(false)
        if (platform.isAuthValid) {
            loginWithPlatform(platform)
        } else {
            platform.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                    city = Convert.toStringOr(hashMap["city"], "")
                    loginWithPlatform(platform)
                }

                override fun onError(platform: Platform, i: Int, throwable: Throwable) {

                }

                override fun onCancel(platform: Platform, i: Int) {

                }
            }
            platform.showUser(null)

        }

    }

    private fun loginWithToken(token: String) {
        loginBinder?.setMakerIntercept(SinaTokenIntercept(token))
        loginBinder?.post()
    }

    private fun loginWithPlatform(platform: Platform) {
        // The parameters are read when the request executes. The platform's userId goes under a
        // key chosen by platform name, so a name outside the three adds no token. Name, avatar and
        // city are added only when they are non-empty.
        loginBinder?.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                val name = platform.name
                if (name == QQ.NAME) {
                    maker.putParam("access_token_qq", platform.db.userId)
                } else if (name == SinaWeibo.NAME) {
                    maker.putParam("access_token_sina", platform.db.userId)
                } else if (name == Wechat.NAME) {
                    maker.putParam("access_token_wx", platform.db.userId)
                }
                if (!TextUtils.isEmpty(platform.db?.userName)) {
                    maker.putParam("name", platform.db.userName)
                }
                if (!TextUtils.isEmpty(platform.db?.userIcon)) {
                    maker.putParam("avatar", platform.db.userIcon)
                }
                if (city.isNotEmpty()) {
                    maker.putParam("city", city)
                }
            }
        })
        loginBinder?.post()
    }

    override fun initView() {
        super.initView()
        // Binds to the lyo_app_bind view; this one binder serves every login path.
        loginBinder = LayoutBinder<BaseBinder<*>>(findViewById(R.id.lyo_app_bind) as IView.IBindAttrs)
        loginBinder?.setConnectCallback(object : LoadingCallback(this) {
            override fun onFail(result: NetResponse) {
                super.onFail(result)
                try {
                    // A failed reply's tip is parsed as JSON, and only the first element of its
                    // data array is examined. A tip that is not JSON of this form throws and ends
                    // up in handleException.
                    val jsonObject = JSONObject(result.tip).getJSONArray("data").getJSONObject(0)
                    // Only states 40 and 50 are acted on: the record is cached, made the login
                    // user, and may then lead to GuideFragment.
                    if (jsonObject != null && (jsonObject.optInt("state") == 40 || jsonObject.optInt("state") == 50)) {
                        if (!JsonCache.instance.saveObject(jsonObject)) {
                            return
                        }
                        // Restoring uses the id of the object just saved, so the save has to
                        // succeed first; if either step fails, the method stops quietly.
                        if (!YApp.restoreLogin(JsonCache.getObjectId(jsonObject))) {
                            return
                        }
                        val optInt = UserEntity.getLoginUser().optInt("state")
                        val validityDate = DateUtils.parseDate(UserEntity.getLoginUser().optString("validity"))
                        // The check reads the restored login user rather than the reply. Either
                        // state, or a validity date earlier than now, opens GuideFragment.
                        if (optInt == 40 || optInt == 50 || (validityDate != null && validityDate.compareTo(DateUtils.nowDateTime()) < 0)) {
                            startFragment(true, GuideFragment())
                        }
                    }
                } catch (e: java.lang.Exception) {
                    handleException(e)
                }
            }

            override fun onSuccess(result: NetResponse) {
                super.onSuccess(result)
                onVisibilityChanged(true)
                try {
                    val loginData = JsonCache.instance.getByPath(null, result.data)
                    // The session switches only after the record is saved and restored.
                    // IndexActivity then starts and the host activity is exited.
                    if (!JsonCache.instance.saveObject(loginData)) {
                        return
                    }
                    if (!YApp.restoreLogin(JsonCache.getObjectId(loginData))) {
                        return
                    }
                    AppUtils.startActivityByClass(IndexActivity::class.java)
                    exitHostActivity()
                } catch (e: java.lang.Exception) {
                    handleException(e)
                }
            }
        })

        // Runs 2000 ms with 1000 ms ticks; only onFinish does anything, and it resets the tap
        // count.
        countDownTimer = object : CountDownTimer(2000L, 1000) {
            override fun onFinish() {
                tapCount = 0
            }

            override fun onTick(l: Long) {}
        }

        if (null != loginBinder) {
            loginBinder?.fill(ConfigEntity.configJson)
        }
    }


    override fun onViewClick(v: View) {
        super.onViewClick(v)
        if (isBusy()) {
            return
        }
        // The three platform ids fall through to authorizePlatform with the platform's name; every
        // other case returns inside its own branch.
        val name = when (v.id) {
            R.id.iv_login_qq -> QQ.NAME
            R.id.iv_login_weibo -> SinaWeibo.NAME
            R.id.iv_login_wechat -> Wechat.NAME
            R.id.tv_visitant -> {
                // Visitor login skips the agreement check and posts with a fixed token.
                loginWithToken("YOUR_GUEST_ACCESS_TOKEN")
                return
            }
            R.id.tv_xieyi -> {
                val webViewFgm = WebViewFgm()
                webViewFgm.setUrl(ConfigEntity.configEntity.c10003)
                startFragment(webViewFgm)
                return
            }
            R.id.tv_yinsi -> {
                val webViewFgm = WebViewFgm()
                webViewFgm.setUrl(ConfigEntity.configEntity.c10004)
                startFragment(webViewFgm)
                return
            }
            R.id.lyo_login_agreement -> {
                // The selection toggled here is what authorizePlatform later reads as agreement.
                v.isSelected = !v.isSelected
                return
            }
            R.id.iv_logo -> {
                if (isBusy()) {
                    return
                }
                // Each counted tap restarts the two-second timer, so taps must come less than two
                // seconds apart. Taps one to six raise the count to 6. The seventh tap within the
                // window resets the count, stops the timer and opens the token dialog.
                if (tapCount < 6) {
                    tapCount++
                    countDownTimer?.cancel()
                    countDownTimer?.start()
                    return
                }
                tapCount = 0
                countDownTimer?.cancel()
                val inputConfirmDialog = InputConfirmDialog(activity)
                inputConfirmDialog.confirmButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        inputConfirmDialog.dismiss()
                        // Only input exactly 36 characters long is used as a token; any other
                        // length just closes the dialog.
                        if (inputConfirmDialog.msgEdit.text.toString().length == 36) {
                            loginWithToken(inputConfirmDialog.msgEdit.text.toString())
                        }
                    }
                })
                inputConfirmDialog.show()
                return
            }
            else -> return
        }
        authorizePlatform(name)
    }

    override fun onResume() {
        super.onResume()
        // Storage permission is requested again on every resume.
        EventRegister.requestStoragePermission(this)
    }
}
