/*
 * Runs two scripts once a page has loaded. One sets each img's click to NativeMethod.openImage
 * with its src, and the other sets each link's click to NativeMethod.openLink with its href. Both
 * URL hooks refuse every navigation.
 */
package com.valnefen.depression.adapter

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * An essay's content in a feed card: its images and links call the page's NativeMethod
 * (openImage, openLink) and the card itself never navigates.
 */
class ContentWebViewClient(private val webView: WebView) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Only elements present when the page finishes get a handler.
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

    /**
     * Returning true keeps the WebView from loading the URL, so a tapped link reaches the app only
     * through its onclick. This overload serves newer Android versions and the one below serves
     * older ones.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return true
    }
}
