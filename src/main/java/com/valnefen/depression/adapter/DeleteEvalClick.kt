/*
 * Sends the comment-delete request, named by a string resource, for the evalid of the long-pressed
 * comment.
 */
package com.valnefen.depression.adapter

import android.view.View
import bind.maker.ExecuteMaker
import com.valnefen.depression.R

class DeleteEvalClick(val owner: DeleteEvalLongClickListener): View.OnClickListener {

    override fun onClick(view: View?) {
        val maker = ExecuteMaker()
        maker.setPostName(owner.owner.owner.fragment.getString(R.string.api_eval_delete))
        maker.putParam("evalid", owner.item.optString("evalid"))
        // The callback reaches the comment and its list through this click's owner chain.
        maker.listener = DeleteEvalCallback(this, owner.owner.owner.fragment)
        maker.execute()
    }
}
