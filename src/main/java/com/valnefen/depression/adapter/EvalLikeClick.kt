/*
 * Toggles the current user's like on a comment; the tapped view's selected state marks an existing
 * like.
 */
package com.valnefen.depression.adapter

import android.view.View
import com.valnefen.depression.util.SocialRequestHelper
import org.json.JSONObject
import view.CTextView

/**
 * 点赞某条评论
 */
class EvalLikeClick(val owner: EvalListListener, val item: JSONObject,
                    val count: CTextView): View.OnClickListener {
    override fun onClick(view: View?) {
        if (owner.owner.fragment.isBusy) return
        // Selected means already liked, so this branch likes and the other unlikes; each callback
        // flips the state only on success.
        if (!view!!.isSelected) {// 执行点赞
            SocialRequestHelper.likeEval(item.optString("evalid"), LikeEvalCallback(this, view, owner.owner.fragment))
        } else {// 取消点赞
            SocialRequestHelper.unlikeEval(item.optString("evalid"), UnlikeEvalCallback(this, view, owner.owner.fragment))
        }
    }
}
