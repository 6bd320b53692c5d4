/*
 * Sends the submitted text as a reply to the tapped comment, within the essay held by the comment
 * list's listener.
 */
package com.valnefen.depression.adapter

import com.valnefen.depression.dialog.InputDialog
import com.valnefen.depression.util.SocialRequestHelper

class EvalInputListener(val owner: EvalDialogClick): InputDialog.InputListener {
    override fun onInput(input: String) {
        val consumerid: String = owner.item.optString("consumerid")
        val essayid: String = owner.owner.item.optString("essayid")
        val targetid: String = owner.item.optString("evalid")
        // AddEvalCallback gets the input so it can add the reply to the list locally after
        // success.
        SocialRequestHelper.replyEval(
                consumerid,
                essayid,
                targetid,
                input,
                20,
                AddEvalCallback(this, input, owner.owner.owner.fragment)
        )
    }
}
