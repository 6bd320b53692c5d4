// Stand-in for the X5 (TBS) SDK's WebChromeClient: WebView hands the android.webkit chrome calls on to it.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    /** Stands for android.webkit's file chooser parameters (the code reads none). */
    public static class FileChooserParams {
    }

    public void onProgressChanged(WebView view, int progress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** false: the default handling (android.webkit logs the message). */
    public boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }

    /** false: the default dialog. */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /** false: the default dialog. */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /** false: no chooser is shown. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }
}
