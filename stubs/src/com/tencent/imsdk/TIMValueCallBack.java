// Stand-in for the Tencent IM SDK's TIMValueCallBack (the SDK needs Android native libraries and Tencent's cloud).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T result);
}
