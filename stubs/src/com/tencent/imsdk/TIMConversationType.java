// Stand-in for the Tencent IM SDK's TIMConversationType: only one-to-one conversations exist in the in-process IM.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
