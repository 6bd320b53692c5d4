// Stand-in for the X5 (TBS) SDK's SslErrorHandler: goes on or stops an android.webkit load after an SSL error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
