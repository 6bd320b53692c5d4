/*
 * Opens the reply input for a comment, showing the commenter's name, unless the fragment is busy.
 */
package com.valnefen.depression.adapter

import android.view.View
import org.json.JSONObject

/**
 * 回复某条评论
 */
class EvalDialogClick(val owner: EvalListListener, val item: JSONObject): View.OnClickListener {
    override fun onClick(view: View?) {
        if (owner.owner.fragment.isBusy) return
        owner.owner.fragment.inputDialogRe.showInput(item.optString("name") , EvalInputListener(this))
    }
}
