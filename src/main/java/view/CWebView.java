/*
 * Web view built on the com.tencent.smtt SDK that shows either a URL or an HTML string as its
 * bound value, depending on a layout flag. Construction runs in a fixed order: ViewLoader.init,
 * then reading the styled attributes, then configuring WebSettings. That order matters because the
 * settings step checks ignoreSslErr and the attribute step writes into customAttrs.
 * setMappingValue is the entry point for bound data, and touch can be disabled so that the page
 * only displays.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;

import bind.obj.BindAttrs;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belmero.clibrary.R;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingValueHolder;

import obj.LayoutAttrs;

public class CWebView extends WebView implements MappingValueHolder, CustomAttrsHolder, BindAttrsHolder {
    private boolean once = true;
    private LayoutAttrs customAttrs;
    /**
     * Read from layout attributes. isHtmlText selects how setMappingValue loads its value.
     */
    private boolean isHtmlText, jsEnabled, textAutoSize, zoomSupport, cacheEnabled;
    private boolean touchEnabled = true;
    private BindAttrs bindAttrs;
    /**
     * Read before setWebViewEnables runs, which uses it to decide whether to install the SSL error
     * client.
     */
    private boolean ignoreSslErr = false;

    public CWebView(Context context) {
        super(context);
        init(context, null);
    }

    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewLoader.init(context, attrs, this);
        setWebViewAttr(context, attrs);
        setWebViewEnables();
    }

    private void setWebViewAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CWebView);
        setVerticalScrollBarEnabled(false); //取消滚动条
        setHorizontalScrollBarEnabled(false);
        isHtmlText = a.getBoolean(R.styleable.CWebView_cisHtmlText, false);
        jsEnabled = a.getBoolean(R.styleable.CWebView_cjsEnabled, false);
        textAutoSize = a.getBoolean(R.styleable.CWebView_ctextAutoSize, false);
        zoomSupport = a.getBoolean(R.styleable.CWebView_czoomSupport, true);
        cacheEnabled = a.getBoolean(R.styleable.CWebView_cacheEnabled, false);
        touchEnabled = a.getBoolean(R.styleable.CWebView_touchEnabled, touchEnabled);
        ignoreSslErr = a.getBoolean(R.styleable.CWebView_ignoreSslErr, ignoreSslErr);
        // customAttrs is only assigned through setCustomAttrs, so this line relies on
        // ViewLoader.init having supplied it. A missing textSize attribute passes 0.
        customAttrs.setTextSizePx(a.getInt(R.styleable.CWebView_textSize, 0));
        a.recycle();

        // The chrome client only forwards progress changes to the default implementation.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewEnables() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        // This encoding is used to decode pages that declare no charset.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setCacheMode(-1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        // When the flag is set, each SSL error cancels the request, so the page fails to load
        // rather than proceeding.
        if (ignoreSslErr) {
            setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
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
        // Always returns null: the view accepts bound values but reports none back.
        return null;
    }

    public void loadRichText(String html) {
        loadRichText(html, "utf-8");
    }

    public void loadRichText(String html, String encoding) {
        // A null value loads nothing and leaves the current page in place.
        if (html == null) return;
        // Content starting with an escaped "&lt;" is entity-decoded first, so
        // "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>" and renders bold. Other strings are loaded
        // as given.
        loadDataWithBaseURL("", html.startsWith("&lt;") ? Html.fromHtml(html).toString() : html, "text/html", encoding, "");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        once = ViewLoader.loadCustomAttrs(customAttrs, once);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves events unconsumed, so taps and scrolls do not reach the page.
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
        // An HTML value goes through loadRichText in UTF-8, and anything else is loaded as a URL.
        // A null value in HTML mode is dropped.
        if (isHtmlText) loadRichText(mappingValue, Xml.Encoding.UTF_8.toString());
        else loadUrl(mappingValue);
    }
}
