/*
 * Web-page screen built on CWebView. It loads the "url" from contentData and registers itself with
 * the page as the JavaScript object NativeMethod, so every @JavascriptInterface method here can be
 * called from page scripts. Those methods cover key-value storage, cache clearing, saving a base64
 * file, opening a fragment by class name, closing the screen and a small action switch. Link taps
 * either dial, load in place for the starting host, or open an external viewer, and file-chooser
 * requests go through a one-photo PhotoPickLogic. Both the top-bar back button and the back-press
 * interceptor step back in web history first and close the screen only when there is no history
 * left.
 */
package com.belmero.baselibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import base.BaseActivity;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belmero.baselibrary.R;
import com.belmero.baselibrary.logic.PhotoPickLogic;

import data.Storage;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utils.AppUtils;
import utils.FileUtil;
import utils.Logger;
import utils.ToastUtils;

import view.CFragment;
import view.CTextView;
import view.CWebView;

public class BaseH5PlusFgm extends BaseFragment {

    protected CWebView webView;
    private CTextView errorText;
    private ProgressBar progressBar;
    /**
     * Captured once per instance. onActivityResult branches on it between the single-Uri and
     * Uri-array callbacks.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;
    ValueCallback<Uri> uploadMessage;
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until a pick or cancel
     * answers it.
     */
    ValueCallback<Uri[]> filePathCallback;
    private PhotoPickLogic photoPickLogic;
    private View.OnClickListener backClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBackOrFinish();
        }
    };

    /**
     * Shared by the back button and the back-press interceptor.
     */
    private void goBackOrFinish() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } catch (Exception e1) {
            handleException(e1);
        }
    }

    /**
     * 用于获取上传控件的具体路径
     */
    public static String getFilePath(Context context, Uri dataUri) {
        if (dataUri == null) return null;
        String scheme = dataUri.getScheme();
        String filePath = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = dataUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved by querying the media DATA column. The path comes from the
            // first row only, and stays null if there is no row or no such column.
            Cursor cursor = context.getContentResolver().query(dataUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void setupWebView(String url, CWebView webView) {
        // Scroll bars are hidden on the plain view when there is no X5 extension, and on the
        // extension otherwise.
        if (webView.getX5WebViewExtension() == null) {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        } else {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
            webView.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
            webView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
        }
        webView.getSettings().setGeolocationEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to pages shown in this view under
        // the name NativeMethod.
        webView.addJavascriptInterface(this, "NativeMethod");
        // Host of the starting URL, fixed for the lifetime of these clients. It decides which
        // later links stay inside the view.
        final String pageHost = Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the view never navigates on its own. tel:
                // links open the dialer, a link with the same host is loaded explicitly, and any
                // other host goes to an external ACTION_VIEW handler.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    BaseH5PlusFgm.this.startActivity(intent);
                } else if (TextUtils.equals(Uri.parse(url).getHost(), pageHost)) {
                    view.loadUrl(url);
                } else {
                    // another site opens in the browser, away from the NativeMethod bridge
                    BaseH5PlusFgm.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                Logger.logMessages(consoleMessage.message());
                // The message is echoed back to the page's Page.log through a posted javascript:
                // URL. JSONObject.quote turns it into an escaped string literal, so quotes or
                // newlines in the message cannot break the script.
                BaseH5PlusFgm.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseH5PlusFgm.this.webView.loadUrl(String.format("javascript:Page.log(%s)", JSONObject.quote(consoleMessage.message())));
                    }
                });
                // Console messages also pile up in errorText, which the show_log action toggles
                // into view.
                errorText.setText(errorText.getText() + "\n" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
                builder.setTitle(BaseH5PlusFgm.this.getString(R.string.app_name)).setMessage(message)
                        .setPositiveButton("确定", null);

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        String log = "keyCode==" + keyCode + "event=" + event;
                        return true;
                    }
                });
                // 禁止响应按back键的事件
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The alert is confirmed at once, so the page's alert() returns without waiting
                // for the dialog to be dismissed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // The page's confirm() waits until the result is resolved: 确定 confirms and 取消
                // cancels.
                builder.setTitle(BaseH5PlusFgm.this.getString(R.string.app_name)).setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                })
                        .setNeutralButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                });
                // A cancel that does not come from the buttons still answers the page with cancel,
                // so the result is not left pending in that case.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                // Consuming every key keeps the back key from dismissing the dialog, which leaves
                // the two buttons as the way to answer.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface,
                                         int keyCode, KeyEvent event) {
                        String log = "keyCode==" + keyCode + "event="
                                + event;
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page title becomes the top-bar title.
                setTitle(s);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept in the field because the photo picker answers later. Each
                // new chooser request replaces the previous one.
                BaseH5PlusFgm.this.filePathCallback = filePathCallback;
                photoPickLogic.setPhotoCallback(new PhotoPickLogic.PhotoCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // A cancel must still answer the callback; null tells the page that
                        // nothing was chosen.
                        BaseH5PlusFgm.this.filePathCallback.onReceiveValue(null);
                    }

                    @Override
                    public void onPhotosSelected(@NotNull List<String> list) {
                        super.onPhotosSelected(list);
                        // Only the first selected path is used, which matches the one-photo limit
                        // set in onCreate. FileUtil.getUriForPath turns it into a Uri.
                        BaseH5PlusFgm.this.filePathCallback.onReceiveValue(new Uri[]{FileUtil.getUriForPath(requireContext(), list.get(0))});
                    }
                });
                photoPickLogic.openGallery2();
                // Returning true tells the view that the app handles the chooser itself.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private boolean handleBack() {
        goBackOrFinish();
        return false;
    }

    @JavascriptInterface
    public void clearCache() {
        // Bridge calls do not arrive on the UI thread, so the cache clear is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
    }

    @JavascriptInterface
    public void deleteValueByKey(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString turns a missing "key" into an empty string rather than an error.
            Storage.deleteStorage(jsonObject.optString("key"));
        } catch (Exception e1) {
            handleException(e1);
        }
    }

    @JavascriptInterface
    public void doFromWeb(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String action = jsonObject.optString("action");
            String param = jsonObject.optString("param");
            // Unknown actions fall through and are ignored. "call" passes param to
            // AppUtils.callPhone, and "show_log" toggles the console log text on the UI thread.
            switch (action) {
                case "call":
                    AppUtils.callPhone(param);
                    break;
                case "show_log":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorText.getVisibility() == View.VISIBLE) {
                                errorText.setVisibility(View.GONE);
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e1) {
            // Errors here, including malformed JSON, are only printed and are not sent to
            // handleException.
            e1.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getValueByKey(String key) {
        try {
            // Any exception while loading or reading the stored entry makes the page receive null.
            Storage storage = Storage.loadStorage(key);
            return storage.data;
        } catch (Exception e1) {
            handleException(e1);
        }
        return null;
    }

    @JavascriptInterface
    public String getWebType() {
        // Lets page scripts detect that they run inside this Android host.
        return "Android";
    }

    @JavascriptInterface
    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the back button, this closes the whole screen without stepping back
                // through web history.
                BaseH5PlusFgm.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // super.initView has already set the finishing back listener. Replacing it here makes the
        // button go back in web history first.
        if (leftButton != null) {
            leftButton.setOnClickListener(backClickListener2);
        }
        webView = findViewById(R.id.app_webview);
        errorText = findViewById(R.id.tv_web_error);
        progressBar = findViewById(R.id.id_progress);
        // The starting URL comes from contentData, and its host becomes the in-view host for link
        // handling.
        setupWebView(contentData.optString("url"), webView);
        addBackPressInterceptor(this::handleBack);
    }

    @JavascriptInterface
    public void jumpTo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String className = jsonObject.optString("className");
            // The class is loaded without running its static initialisers and is accepted only if
            // it is a CFragment; anything else is dropped without a message.
            Class<?> clazz = Class.forName(className, false, getClass().getClassLoader());
            if (!CFragment.class.isAssignableFrom(clazz)) {
                return;
            }
            // newInstance needs an accessible no-argument constructor. A non-empty "param" string
            // must itself be JSON, and it becomes the fragment's contentData.
            CFragment fragment = (CFragment) clazz.newInstance();
            if (!TextUtils.isEmpty(jsonObject.optString("param"))) {
                fragment.contentData = new JSONObject(jsonObject.optString("param"));
            }
            startFragment(fragment);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1020 is handled here; any other result goes to super alone.
        if (requestCode == 1020) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (sdkVersion <= 20) {
                        String selectedFilePath = getFilePath(this.getActivity(), data.getData());
                        uploadMessage.onReceiveValue(Uri.parse("file://" + selectedFilePath));
                    } else {
                        filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    }
                } else {
                    // A cancelled or failed pick still answers the page, with Uri.EMPTY or an
                    // empty array, so the upload request does not stay open.
                    if (sdkVersion <= 20) {
                        uploadMessage.onReceiveValue(Uri.EMPTY);
                    } else {
                        filePathCallback.onReceiveValue(new Uri[0]);
                    }
                }
            } catch (Exception e1) {
                handleException(e1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_h5plus_webview);
        ((BaseActivity) this.getActivity()).removeLayoutListener();
        super.onCreate(savedInstanceState);
        try {
            // If creating the picker fails, photoPickLogic stays null and the failure goes to
            // handleException.
            PhotoPickLogic logic = new PhotoPickLogic(this);
            logic.setMaxSelectNum(1);
            photoPickLogic = logic;
        } catch (Exception e1) {
            handleException(e1);
        }
    }

    @JavascriptInterface
    public void saveFile(String base64File) {
        // Empty input returns without any toast.
        if (TextUtils.isEmpty(base64File)) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(base64File, Base64.DEFAULT);
            for (int i1 = 0; i1 < bytes.length; ++i1) {
                if (bytes[i1] < 0) {
                    bytes[i1] += 256;
                }
            }
            // The file is named from the current time in milliseconds under the camera directory,
            // with a .png suffix whatever the decoded content is.
            String fileName = FileUtil.getCameraDirectory() + System.currentTimeMillis() + ".png";
            OutputStream out = new FileOutputStream(fileName);
            try {
                out.write(bytes);
                out.flush();
            } finally {
                // The stream is closed in finally, so a failed write does not leave it open. The
                // error still reaches the outer catch and the failure toast.
                out.close();
            }
            ToastUtils.showSuccess("保存成功");
        } catch (Exception e1) {
            e1.printStackTrace();
            ToastUtils.showError("保存失败");
        }
    }

    @JavascriptInterface
    public void saveValueByKey(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString stores a missing "key" or "data" entry as an empty string rather than
            // rejecting it.
            Storage.saveStorage(jsonObject.optString("key"), jsonObject.optString("data"));
        } catch (Exception e1) {
            handleException(e1);
        }
    }
}
