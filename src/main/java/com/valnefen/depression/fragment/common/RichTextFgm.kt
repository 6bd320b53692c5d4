/*
 * Shows the HTML string richText in a CWebView2, with title as the page title. After each page
 * finishes loading, injected scripts send clicks on images and links to openImage and openLink,
 * which are exposed to JavaScript as NativeMethod. Both shouldOverrideUrlLoading overloads return
 * true, so the WebView itself never navigates. Images open in a PhotoViewFgm and links in an
 * ACTION_VIEW intent. onCreate takes the layout from getLayoutId, which subclasses may override.
 * richText and title must be set before initView runs.
 */
package com.valnefen.depression.fragment.common

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belmero.baselibrary.fragment.PhotoViewFgm
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import entities.NotifyUpdateEntity
import view.CWebView2

open class RichTextFgm : BaseFragment() {

    lateinit var webView: CWebView2
    /**
     * Exposed as a plain field so Java callers can assign the HTML directly before the view is
     * initialized.
     */
    @JvmField
    var richText: String? = null
    @JvmField
    var title: String? = null

    /**
     * 初始化控件
     */
    override fun initView() {
        super.initView()
        setTitle(title)

        webView = findViewById<View>(R.id.wb_app) as CWebView2
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 增加URL代理点击事件
                //注入javascript
                webView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    objs[i].onclick=function()      " +
                        "{          NativeMethod.openImage(this.src);      }  }})()")
                webView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"a\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    objs[i].onclick=function()      " +
                        "{          NativeMethod.openLink(this.href);      }  }})()")
            }

            // Returning true cancels every navigation the page starts, so links are handled only
            // through the injected openLink handler.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return true
            }
        })
        // The registered name must match NativeMethod in the injected scripts, and only
        // @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(this, "NativeMethod")
        webView.loadRichText(richText)
    }

    /**
     * Overriding layouts must still contain wb_app, since initView looks the WebView up by that
     * id.
     */
    open fun getLayoutId(): Int {
        return R.layout.lyo_rich_text_fgm
    }

    /**
     * 生命周期函数回调
     */
    @SuppressLint("AddJavascriptInterface")
    override fun onCreate(bundle: Bundle?) {
        setContentView(getLayoutId())
        super.onCreate(bundle)
    }

    /**
     * 各fragment之间通信
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag() ?: return) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * 点击事件
     */
    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        // A null view returns early; no ids are handled here.
        when (v?.id ?: return) {
        }
    }

    /**
     * 点击图片直接放大，不加载h5
     */
    // 使用JavascriptInterface注解让js端调用该方法
    @JavascriptInterface
    fun openImage(img: String) {
        // 使用ArrayList封装String类以保存图片的链接集合
        val paths = ArrayList<String?>()
        // The viewer gets a one-item list holding the tapped image's src, with saving enabled and
        // its top bar hidden.
        paths.add(img)
        val fgm = PhotoViewFgm()
        fgm.setPhotoPaths(paths)
        fgm.saveEnabled = true
        fgm.setTopHidden(true)

        startFragment2(fgm)
    }

    @JavascriptInterface
    fun openLink(link: String) {
        val uri = Uri.parse(link)
        val intent = Intent()
        // This action string matches Intent.ACTION_VIEW, and BROWSABLE limits the match to
        // activities that accept links.
        intent.action = "android.intent.action.VIEW"
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            handleException(e)
        }
    }
}
