/*
 * Displays a system message as rich text, taking it from the message object in the inherited
 * contentData. A top-bar "more" button appears only when the message category is 1 or its content
 * contains at least one image path. Its pop-up menu hides each option that does not apply:
 * "reject" for other categories and "share" when there are no images. Confirming "reject" posts an
 * unsubscribe request for category 1.
 */
package com.valnefen.depression.fragment.my

import android.view.View
import com.valnefen.depression.R
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.common.RichTextFgm
import com.valnefen.depression.util.SocialRequestHelper
import utils.ViewUtil
import utils.WebViewUtil
import view.helper.PopMenuHelper

class SystemMsgFgm:RichTextFgm(){

    /**
     * A new menu is inflated on each call, so option visibility is recomputed from contentData
     * every time.
     */
    private fun showMorePopMenu(view:View?){
        val menuView= ViewUtil.inflate(R.layout.pop_sys_msg,null)
        val morePopMenu = PopMenuHelper(menuView)
        val msgShareView = menuView.findViewById<View>(R.id.tv_msg_share)
        val msgRejectView = menuView.findViewById<View>(R.id.tv_msg_reject)
       // When contentData or the message object is missing, the left side is null, which is not 1,
       // so the reject option is hidden.
       if(contentData?.optJSONObject("message")?.optInt("category") !=1){
           msgRejectView.visibility =View.GONE
       }
        // The image paths come from the same content that initView uses to decide whether the more
        // button appears at all.
        if (WebViewUtil.getImagePath(contentData?.optJSONObject("message")?.optString("content")).isNullOrEmpty()){
            msgShareView.visibility = View.GONE
        }

        msgShareView.setOnClickListener {
            morePopMenu.dismiss()
            // Uses the first image path. A hidden view receives no clicks, so this runs only when
            // at least one path was found.
            val path = WebViewUtil.getImagePath(contentData?.optJSONObject("message")?.optString("content"))[0]
            SocialRequestHelper.showShareDialog(this,"","","",path)
        }
        msgRejectView.setOnClickListener {
            morePopMenu.dismiss()
            // The unsubscribe request is sent only after the user confirms. The category is always
            // 1, matching the condition that shows this option.
            ConfirmDialog2.create(activity,"","退订消息？", View.OnClickListener {
                val maker = bind.maker.ExecuteMaker()
                maker.setPostName(getString(R.string.api_reject_msg))
                maker.putParam("category",1)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.setListener(object : LoadingCallback(this){
                    override fun onSuccess(response: net.NetResponse?) {
                        super.onSuccess(response)
                        showWarningRes(R.string.str_app_text20146)
                    }
                })
                maker.execute()
            }).animateIn()
        }
        morePopMenu.showAsDropDown(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.lyo_system_msg_fgm
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_system_msg))
        // Shows the more button if at least one menu option will be visible. If neither applies,
        // the button stays hidden and the menu is never built.
        if (contentData?.optJSONObject("message")?.optInt("category")==1||
            WebViewUtil.getImagePath(contentData?.optJSONObject("message")?.optString("content")).isNotEmpty()){
            mBtnRightIc1.setImageResource(R.drawable.b4_more_3x)
            mBtnRightIc1.visibility = View.VISIBLE
            mBtnRightIc1.setOnClickListener(clickListener)
        }


        // A null content string is passed on as-is when contentData or the message object is
        // missing.
        webView.loadRichText(contentData?.optJSONObject("message")?.optString("content"))
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when(view?.id){
            R.id.btn_app_topbar_right_ic1 -> {
                // Clicks are ignored while isBusy() is true, so no menu opens while a request from
                // this fragment is in progress.
                if (isBusy()){
                    return
                }
                showMorePopMenu(view)
            }
        }
    }

}
