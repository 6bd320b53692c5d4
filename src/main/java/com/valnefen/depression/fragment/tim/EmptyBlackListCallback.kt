/*
 * Blacklist callback that ignores both success and error, for callers that do not act on the
 * outcome.
 */
package com.valnefen.depression.fragment.tim

import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMFriendResult

internal class EmptyBlackListCallback : TIMValueCallBack<List<TIMFriendResult>> {

    override fun onSuccess(timFriendResults: List<TIMFriendResult>?) {
    }

    override fun onError(i: Int, s: String?) {
    }

}
