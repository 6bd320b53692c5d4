// Stand-in for the X5 (TBS) SDK's ValueCallback: the android.webkit one under the X5 name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
