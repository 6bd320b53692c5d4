// Stand-in for the Tencent IM SDK's TIMCallBack (the SDK needs Android native libraries and Tencent's cloud).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
