/*
 * Shows a help/feedback form and sends it when the top-bar right text is tapped. The bound layout
 * does the posting. An interceptor adds the login user's id just before each request runs. On
 * success the screen shows a notice and closes itself. The content view is set before the base
 * onCreate runs.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import net.NetResponse
import utils.ResourceUtils
import view.CLinearLayout

class MySettingFeedbackFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CLinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_my_setting_feedback)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.str_app_help))

        rightTextView.text = resources.getString(R.string.str_app_submit)
        rightTextView.setOnClickListener(clickListener)
        rightTextView.setTextColor(ResourceUtils.getColorById(R.color.app_theme))

        // The interceptor is registered here, before any post() can happen, so every request this
        // layout sends carries consumerid.
        this.bindLayout.getLayoutBinder().setMakerIntercept(ConsumerIdInterceptor())
        this.bindLayout.getLayoutBinder().setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                showWarningRes(R.string.str_app_text20054)
                finish()
            }
        })
    }

    // Adds the logged-in user's id to each request the bound layout sends
    class ConsumerIdInterceptor :MakerListener(){
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // The id is read each time a request is built, not once when the interceptor is
            // created.
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)

        when (view?.id) {
            // The result is handled by the LoadingCallback set in initView.
            R.id.btn_app_topbar_right_txt -> this.bindLayout.layoutBinder.post()
        }
    }

}
