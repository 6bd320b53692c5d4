/*
 * Platform WebView counterpart of CWebView. It reads the same styleable attributes, binds a value
 * as either a URL or HTML, and builds its settings after the attributes are read. Unlike the other
 * variant, it writes no text size into its LayoutAttrs and turns on support for multiple windows.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bind.obj.BindAttrs;

import com.belmero.clibrary.R;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;

import obj.LayoutAttrs;

public class CWebView2 extends WebView implements MappingValueHolder, CustomAttrsHolder, BindAttrsHolder {
    private boolean once = true;
    private LayoutAttrs customAttrs;
    private boolean isHtmlText, jsEnabled, textAutoSize, zoomSupport, cacheEnabled;
    private boolean touchEnabled = true;
    private BindAttrs bindAttrs;
    private boolean ignoreSslErr = false;

    public CWebView2(Context context) {
        super(context);
        init(context, null);
    }

    public CWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CWebView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        setWebViewAttr(context, attrs);
        setWebViewEnables();
    }

    private void setWebViewAttr(Context context, AttributeSet attrs) {
        // Reuses the CWebView styleable, so both web views accept identical XML attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CWebView);
        setVerticalScrollBarEnabled(false); //取消滚动条
        setHorizontalScrollBarEnabled(false);
        isHtmlText = a.getBoolean(R.styleable.CWebView_cisHtmlText, false);
        jsEnabled = a.getBoolean(R.styleable.CWebView_cjsEnabled, false);
        textAutoSize = a.getBoolean(R.styleable.CWebView_ctextAutoSize, false);
        zoomSupport = a.getBoolean(R.styleable.CWebView_czoomSupport, true);
        cacheEnabled = a.getBoolean(R.styleable.CWebView_cacheEnabled, false);
        // When an attribute is missing, the field initialisers act as defaults: true for touch and
        // false for the SSL flag.
        touchEnabled = a.getBoolean(R.styleable.CWebView_touchEnabled, touchEnabled);
        ignoreSslErr = a.getBoolean(R.styleable.CWebView_ignoreSslErr, ignoreSslErr);
        a.recycle();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewEnables() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check. This setting
            // lets HTTPS pages load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Checked only once, at construction, using the value read from the attribute just before.
        if (ignoreSslErr) {
            setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling means pages with certificate errors fail to load instead of
                    // continuing.
                    handler.cancel();
                }
            });
        }
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public LayoutAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public String getMappingValue() {
        // Returns null unconditionally, so the bound value can only be written.
        return null;
    }

    public void loadRichText(String html) {
        loadRichText(html, "utf-8");
    }

    public void loadRichText(String html, String encoding) {
        if (html == null) return;
        // A leading "&lt;" marks entity-escaped markup, which Html.fromHtml turns back into tags,
        // so "&lt;p&gt;x&lt;/p&gt;" becomes "<p>x</p>".
        loadDataWithBaseURL("", html.startsWith("&lt;") ? Html.fromHtml(html).toString() : html, "text/html", encoding, "");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the event means the page neither scrolls nor receives taps.
        if (!touchEnabled) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(LayoutAttrs customAttrs) {
        this.customAttrs = customAttrs;
        customAttrs.applyToView();
    }

    @Override
    public void setMappingValue(String mappingValue) {
        // isHtmlText chooses between rich text in UTF-8 and URL loading. A null value in HTML mode
        // is dropped by loadRichText.
        if (isHtmlText) loadRichText(mappingValue, Xml.Encoding.UTF_8.toString());
        else loadUrl(mappingValue);
    }
}
