// Stand-in for the X5 (TBS) SDK's JsResult: answers an android.webkit JS alert/confirm.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
