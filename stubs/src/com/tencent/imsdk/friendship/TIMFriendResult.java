// Stand-in for the Tencent IM SDK's TIMFriendResult: the outcome for one user of a friendship request (the code
// reads none of it).
package com.tencent.imsdk.friendship;

public class TIMFriendResult {
}
