// Stand-in for the X5 (TBS) SDK's SslError: stands for an android.net.http.SslError (the code reads nothing of it).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
