/*
 * Screen for creating a group: the bound form is prefilled from the logged-in user, and the
 * top-bar submit text sends it through the form's binder. Before each request the binder runs
 * ConsumerIdMakerIntercept, which adds the user id. A successful response shows a message and
 * closes the screen. Submitting only starts after valid() passes.
 */
package com.valnefen.depression.fragment.group

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.entity.UserEntity
import entities.NotifyUpdateEntity
import net.NetResponse
import utils.ViewUtil
import view.CEditText
import view.CLinearLayout
import view.CTextView

/**
 *
 *
 * 功能：创建小组
 */
class GroupCreateFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var layoutBind : CLinearLayout
    @ViewAnnotation.FindAnnotation(id = R.id.textEditText)
    lateinit var contentInput: CEditText

    @ViewAnnotation.FindAnnotation(id = R.id.tv_edit_hint)
    lateinit var hintView: CTextView

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20126))
        rightTextView.text = getString(R.string.str_constant_submit)
        // Fills the bound layout with the logged-in user's data, so fields mapped to user values
        // start populated before editing.
        layoutBind.layoutBinder.fill(UserEntity.getLoginUser())

        rightTextView.setTextColorResource(R.color.app_theme)
        rightTextView.visibility = View.VISIBLE
        rightTextView.setOnClickListener(clickListener)
        // Runs when the binder's post() succeeds: a message is shown and the screen closes, so a
        // second submit cannot come from this screen.
        layoutBind.layoutBinder.setConnectCallback(object : LoadingCallback(this){
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                showErrorRes(R.string.str_app_text20127)
                finish()
            }
        })

        // Each request built by this binder passes through the interceptor below, which adds the
        // consumer id.
        layoutBind.layoutBinder.setMakerIntercept(ConsumerIdMakerIntercept())

        //设置最大字数
        ViewUtil.limitTextLength(contentInput,hintView,"",150)
    }

    override fun onCreate(bundle: Bundle?) {
        setContentView(R.layout.lyo_group_create)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            val notifyTag = notifyUpdateEntity.notifyTag ?: return
            when(notifyTag){
                "notify_create" ->{

                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when(v.id){
            R.id.btn_app_topbar_right_txt ->{
                // If validation fails nothing is posted, so the success callback and finish()
                // never run.
                if (!valid()){
                    return
                }
                layoutBind.layoutBinder.post()
            }
        }

    }
    /**
     * Request interceptor that adds the current user's id under "consumerid" to the request before
     * it executes.
     */
    internal class ConsumerIdMakerIntercept: MakerListener(){
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }
}
