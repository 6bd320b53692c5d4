/*
 * Shows one post's detail screen. The post JSON comes from the fragment data under "secret" and
 * fills a bound layout. The post's comments are listed by a recycler binder, which adds replyid
 * and secretid to each request it runs. Comments are added through two input dialogs, deleted with
 * a long press when the viewer owns them, and the post itself can be deleted. A "notify_create"
 * update loads the post if it was not passed in, reloads the comments and fetches the owner's
 * info, which sets the follow toggle. The web view blocks its own navigation and, after each page
 * load, injects scripts that send image and link taps to openImage and openLink through the bridge
 * named NativeMethod.
 */
package com.valnefen.depression.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.belmero.baselibrary.logic.PhotoPickLogic
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.InputDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import bind.convert.CharUtils
import net.NetResponse
import obj.CApplication
import obj.ViewHolder
import org.json.JSONObject
import utils.WebViewUtil
import view.CLinearLayout
import view.CRecyclerView
import view.CTextView
import view.CWebView2

/**
 * 帖子详情
 */
class SecretDetailFgm : BaseFragment() {
    /**
     * The post's JSON. It is set in initView from the passed data and replaced by the fetched copy
     * in onNotifyUpdate; it stays an empty object when nothing was passed.
     */
    lateinit var secret: JSONObject
    /**
     * Stays null until loadOwnerInfo succeeds, so toggleAttention may receive null before then.
     */
    var ownerInfo: JSONObject? = null //发帖人的用户信息
    lateinit var bindLayout: CLinearLayout
    lateinit var commRecycler: CRecyclerView
    var webView: CWebView2? = null
        private set
    var attentionView: CTextView? = null
        private set

    /**
     * Used for comments on the post itself, while inputDialogRe is used when a comment row is
     * tapped.
     */
    lateinit var inputDialog: InputDialog
    lateinit var inputDialogRe: InputDialog
    /**
     * A caller may set this before initView runs; if it is still blank there, it becomes the
     * logged-in user's id.
     */
    var replyId: String = "" //评论请求的replyid，为空时使用当前登录用户id

    /**
     * Suppresses the lint warning for the addJavascriptInterface call at the end of initView.
     */
    @SuppressLint("AddJavascriptInterface")
    override fun initView() {
        super.initView()
        bindLayout = findViewById(R.id.lyo_app_bind) as CLinearLayout
        commRecycler = findViewById(R.id.rv_eval) as CRecyclerView
        webView = findViewById(R.id.wv_content) as CWebView2
        attentionView = findViewById(R.id.tv_detail_attention) as CTextView?

        val secretStr = getDataString("secret")
        // With no "secret" data the post is an empty object, so later optString calls return ""
        // instead of failing; a non-JSON string here throws JSONException.
        secret = if (secretStr.isNullOrEmpty()) JSONObject() else JSONObject(getDataString("secret"))
        if (secret.has("secretid")) {
            // Saved into the fragment data because the list interceptor and the detail request
            // read secretid with getDataString, not from secret.
            saveData("secretid", secret.optString("secretid"))
        }

        setTitle(getString(R.string.str_app_recommend_detail))
        bindLayout.layoutBinder.fill(secret)
        if (CharUtils.isBlank(replyId)) {
            replyId = UserEntity.getLoginUserID()
        }

        // Runs before every request the comment binder executes, so each loadNew call also carries
        // these two params.
        commRecycler.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("replyid", replyId)
                maker.putParam("secretid", getDataString("secretid"))
            }
        })

        inputDialog = InputDialog(this)
        inputDialogRe = InputDialog(this)
        commRecycler.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<Any>() {
            override fun setData(position: Int, cell: ViewHolder, jsonObject: JSONObject, payload: Any?) {
                super.setData(position, cell, jsonObject, payload)
                // Only comments whose consumerid belongs to the logged-in user get the
                // delete-on-long-press handler.
                if (FieldInterceptor.isOwner(jsonObject.optString("consumerid"))) {
                    cell.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(view: View): Boolean {
                            ConfirmDialog2.create(activity
                                , "", getString(R.string.str_app_delete_tips)
                                
                                , object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val maker = ExecuteMaker()
                                        maker.setPostName(getString(R.string.api_eval_delete))
                                        maker.putParam("evalid", jsonObject.optString("evalid"))
                                        maker.setListener(object : LoadingCallback(this@SecretDetailFgm) {
                                            override fun onSuccess(response: NetResponse?) {
                                                super.onSuccess(response)
                                                // After a delete succeeds, the comment list is
                                                // reloaded from its first page.
                                                commRecycler.recyclerBinder.loadNew()
                                            }
                                        })
                                        maker.execute()
                                    }
                                }).showDialog()
                            return true
                        }
                    })
                } else {
                    // Clears any long-press handler left on this cell view from an earlier
                    // binding, so a comment the viewer does not own cannot trigger a delete.
                    cell.itemView.setOnLongClickListener(null)
                }
                cell.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Ignores the tap while isBusy() reports true.
                        if (isBusy()) return
                        // The dialog is labelled with the commenter's name, but sendEval sends the
                        // replyId field, not any id taken from this row.
                        inputDialogRe.showInput(jsonObject.optString("name"), object : InputDialog.InputListener {
                            override fun onInput(input: String) {
                                sendEval(input, object : LoadingCallback(this@SecretDetailFgm) {
                                    override fun onSuccess(response: NetResponse?) {
                                        super.onSuccess(response)
                                        commRecycler.recyclerBinder.loadNew()
                                    }
                                })
                            }
                        })
                    }
                })
                cell.findView(R.id.user_ig)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isBusy()) return

                        // The user's own avatar opens MineUserDetailFgm; any other opens
                        // UserDetailFgm with ownerId set to that comment's consumerid.
                        if (FieldInterceptor.isOwner(jsonObject.optString("consumerid"))) startFragment2(MineUserDetailFgm())
                        else startFragment2(UserDetailFgm().also { it.ownerId = jsonObject.optString("consumerid") })
                    }
                })
            }
        })
        findViewById<View>(R.id.lyo_ss_eval).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isBusy()) return

                // Compares the post's ownerid with the logged-in id. A match shows a message and
                // opens no dialog.
                if (secret.optString("ownerid").equals(UserEntity.getLoginUserID())) {
                    showMessage("不能回复自己哦！")
                    return
                }
                // Only the listener is passed by name; the dialog's other parameters keep their
                // defaults.
                inputDialog.showInput(listener = object : InputDialog.InputListener {
                    override fun onInput(input: String) {
                        sendEval(input, object : LoadingCallback(this@SecretDetailFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                commRecycler.recyclerBinder.loadNew()
                            }
                        })
                    }
                })
            }
        })
        findViewById<View>(R.id.user_header)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isBusy()) return

                // Same routing as the comment avatars, but based on the post's own consumerid.
                if (FieldInterceptor.isOwner(secret.optString("consumerid"))) startFragment2(MineUserDetailFgm())
                else startFragment2(UserDetailFgm().also { it.ownerId = secret.optString("consumerid") })
            }
        })
        findViewById<View>(R.id.tv_detail_delete)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ConfirmDialog2.create(activity
                    , "", getString(R.string.str_app_delete_tips)
                    
                    , object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The page closes only after the server confirms the delete; on
                            // failure the page stays open.
                            SocialRequestHelper.deleteEssay(secret.optString("secretid"), object : LoadingCallback(this@SecretDetailFgm) {
                                override fun onSuccess(response: NetResponse?) {
                                    super.onSuccess(response)
                                    finish()
                                }
                            })
                        }
                    }).showDialog()
            }
        })

        // 增加关注作者
        attentionView?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Passes the tapped view and the possibly null ownerInfo to the helper, which
                // handles the follow or unfollow request.
                SocialRequestHelper.toggleAttention(v, ownerInfo, this@SecretDetailFgm)
            }
        })
        
        webView?.setWebViewClient(object: WebViewClient() {
            // Returning true cancels every navigation inside the web view, so links can leave the
            // page only through openLink.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The script sets an onclick on each img element that calls the bridge's openImage
                // with the image's src.
                val img = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++) " +
                    " { " +
                    "   objs[i].onclick=function() " +
                    "     {  " +
                    "        NativeMethod.openImage(this.src);" +
                    "      }  " +
                    "}" +
                    "})()"
                // The script sets an onclick on each anchor that calls openLink with its href; the
                // anchor's own navigation is still cancelled by shouldOverrideUrlLoading.
                val tel = "javascript:(function(){var objs = document.getElementsByTagName(\"a\"); " +
                    "for(var i=0;i<objs.length;i++) " +
                    " { " +
                    "   objs[i].onclick=function() " +
                    "     {  " +
                    "        NativeMethod.openLink(this.href);" +
                    "      }  " +
                    "}" +
                    "})()"
                // Loading a javascript: URL runs the script in the current page instead of
                // replacing it.
                webView?.loadUrl(img)
                webView?.loadUrl(tel);
            }
        })
        // Exposes this fragment to page scripts as NativeMethod; only methods marked
        // @JavascriptInterface can be called from JavaScript.
        webView?.addJavascriptInterface(this,"NativeMethod");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_secret_detail)
        super.onCreate(savedInstanceState)
    }

    /**
     * Posts a comment as the logged-in user on the current post. For example, a post with secretid
     * "s1" and consumerid "u2" sends secretid=s1, ownerid=u2, the replyId field and the text; the
     * response goes to the given listener.
     */
    fun sendEval(content: String, listener: LoadingCallback) {
        val maker = ExecuteMaker()
        maker.setPostName("api_secret_eval_create")
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("secretid", secret.optString("secretid"))
        maker.putParam("ownerid", secret.optString("consumerid"))
        maker.putParam("replyid", replyId)
        maker.putParam("content", content)
        maker.setListener(listener)
        maker.execute()
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Only the "notify_create" tag is acted on, and any exception thrown here goes to
            // handleException.
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                    // Without passed post data, the detail is fetched using the replyid and
                    // secretid stored in the fragment data.
                    if (!contentData.has("secret")) {
                        val maker = ExecuteMaker()
                        maker.setPostName(CApplication.instance.getString(R.string.api_secret_detail))
                        maker.putParam("replyid", getDataString("replyid"))
                        maker.putParam("secretid", getDataString("secretid"))
                        maker.setListener(object : LoadingCallback(this@SecretDetailFgm) {
                            override fun onSuccess(response: NetResponse?) {
                                super.onSuccess(response)
                                // The fetched post replaces secret and refills the layout before
                                // the comments reload and owner info is requested, so both use the
                                // new ids.
                                secret = JsonCache.instance.getByPath(null, response?.data)
                                bindLayout.layoutBinder.fill(secret)
                                commRecycler.recyclerBinder.loadNew()

                                // 更新用户资料
                                loadOwnerInfo()
                            }
                        })
                        maker.execute()
                    } else {
                        commRecycler.recyclerBinder.loadNew()
                        // 更新用户资料
                        loadOwnerInfo()
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Requests the post owner's profile as seen by the logged-in user. On success it registers
     * this fragment as a reference to that owner in JsonCache, reads the cached object, and
     * selects the follow view only when is_attention is "1"; "0" or a missing field leaves it
     * unselected.
     */
    private fun loadOwnerInfo() {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_consumer_info_v2))
        maker.putParam("consumerid", UserEntity.getLoginUserID())
        maker.putParam("ownerid", secret.optString("consumerid"))
        maker.setListener(object : LoadingCallback(this@SecretDetailFgm) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                val cache = JsonCache.instance
                cache.addReference(this@SecretDetailFgm, secret.optString("consumerid"))
                ownerInfo = cache.getObject(null, secret.optString("consumerid"))
                attentionView?.setSelected(ownerInfo?.optString("is_attention") == "1")
            }
        })
        maker.execute()
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {

        }
    }

    @JavascriptInterface
    fun openImage(img: String) {
        // JavaScript interface calls arrive on a background thread, so the preview is opened on
        // the UI thread.
        runOnUiThread {
            // The image list is parsed from the post's content, not read from the page, and the
            // tapped src is looked up in it. With the list [a, b, c], tapping b opens index 1,
            // while a src not in the list opens index 0.
            val picList = WebViewUtil.getImagePath(secret.optString("content"))
            // Without any parsed images, no preview is opened.
            if (picList == null || picList.isEmpty())  return@runOnUiThread
            var idx = picList.indexOf(img)
            if (idx < 0) idx = 0
            PhotoPickLogic.openPreview(this, idx, picList)
        }
    }

    @JavascriptInterface
    fun openLink(link: String) {
        // Hands the link to any app that can view it as a browsable URI. If no app can,
        // ActivityNotFoundException is passed to handleException.
        val uri = Uri.parse(link)
        val intent = Intent()
        // This action string is the value of Intent.ACTION_VIEW.
        intent.setAction("android.intent.action.VIEW")
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setData(uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            handleException(e)
        }
    }
}
