/*
 * Opens the profile of a comment's author when their avatar is tapped, unless the fragment is
 * busy.
 */
package com.valnefen.depression.adapter

import android.view.View
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import org.json.JSONObject

/**
 * 点击评论头像
 */
class UserHeaderClick(private val owner: EvalListListener, private val item: JSONObject) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (owner.owner.fragment.isBusy) return
        // FieldInterceptor.isOwner decides which page to open. The current user goes to their own
        // profile page, and anyone else goes to a detail page keyed by consumerid.
        if (FieldInterceptor.isOwner(item.optString("consumerid"))) {// 验证是本人
            owner.owner.fragment.startFragment2(MineUserDetailFgm())
        } else {
            val detailFgm = UserDetailFgm()
            detailFgm.ownerId = item.optString("consumerid")
            owner.owner.fragment.startFragment2(detailFgm)
        }
    }
}
