/*
 * Web page screen. setUrl stores the address, and initView, which runs after onCreate sets the
 * layout, prepares the WebView and loads that address once. While a page loads, the progress bar
 * shows and fills. The page's title becomes the fragment title. The top-bar back button and the
 * back key both share goBack, which steps back through browsing history and closes the fragment
 * only when no history is left.
 */
package com.valnefen.depression.fragment.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import base.BaseActivity;

import com.valnefen.depression.R;
import com.valnefen.depression.base.BaseFragment;

import utils.WebViewUtil;

public class WebViewFgm extends BaseFragment {
    /** web链接 */
    private String url = "";
    /** web控件 */
    private WebView webView;
    /** 进度条控件 */
    private ProgressBar progressBar;
    //默认返回按钮监听事件
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewFgm.this.goBack();
        }
    };
    /**
     * 返回上一页（如果是首页则关闭）
     */
    private void goBack(){
        // If there is a previous page, the WebView goes back to it. Otherwise, the fragment
        // finishes. Exceptions go to handleException.
        try {
            if (webView.canGoBack())
                webView.goBack();
            else
                this.finish();
        }
        catch (Exception ex){
            this.handleException(ex);
        }
    }

    /**
     * 加载web页面
     * @param url web page url
     * @param view web view
     */
    private void loadPage(String url,WebView view){
        // These settings are applied after WebViewUtil.initWebView, so the values set here for
        // JavaScript, zoom controls and wide viewport are the ones in force when loading starts.
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // The bar is hidden when a page finishes and shown again when the next one starts,
                // so it is visible only while loading.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegating to the default keeps links navigating inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, so it maps directly onto a bar whose maximum is
                // 100.
                progressBar.setProgress(newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                WebViewFgm.this.setTitle(t);
            }
        });
        view.loadUrl(url);
    }

    /** 设置链接地址 */
    public void setUrl(String url) {
        // This must be called before initView, because the URL is read only there. A later call
        // does not reload the page.
        this.url = url;
    }

    @Override
    protected void initView() {
        super.initView();
        //返回事件
        this.leftButton.setOnClickListener(backClickListener);
        //初始化web控件
        this.webView = (WebView)this.findViewById(R.id.app_webview);
        this.progressBar = (ProgressBar)this.findViewById(R.id.id_progress);
        //初始化web视图
        WebViewUtil.initWebView(this.webView, this.getActivity());
        //加载页面
        this.loadPage(this.url,this.webView);
        //添加返回按键监控事件
        this.addBackPressInterceptor(new BaseActivity.BackPressInterceptor() {
            @Override
            public boolean handleBackPress() {
                WebViewFgm.this.goBack();
                // The back key uses the same history-then-finish logic as the top-bar button, and
                // the handler returns false.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //页面模板
        this.setContentView(R.layout.lyo_webview);
        super.onCreate(savedInstanceState);
    }
}
