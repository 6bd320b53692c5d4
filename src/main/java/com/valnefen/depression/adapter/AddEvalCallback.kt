/*
 * Inserts the user's reply at the top of a comment list once the server confirms it, then updates
 * the essay's cached JSON. The essay gets a refreshed eval_arr and an eval_sum one higher than the
 * displayed comment count, and the count label is updated to match.
 */
package com.valnefen.depression.adapter

import com.belmero.baselibrary.fragment.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import bind.convert.Convert
import data.JsonCache
import net.NetResponse

class AddEvalCallback(private val owner: EvalInputListener, private val input: String, fragment: BaseFragment) : LoadingCallback(fragment) {

    override fun onSuccess(result: NetResponse?) {
        super.onSuccess(result)
        // Builds the new comment from the typed text, the replied-to comment's name and the evalid
        // in the response data, and inserts it at index 0.
        owner.owner.owner.recycler.recyclerBinder.addItem(0, owner.owner.owner.owner.fragment.buildCommentJson(
                input,
                owner.owner.item.optString("name"),
                JsonCache.instance.getByPath(null, result?.data)?.optString("evalid")
        ))
        owner.owner.owner.item.put("eval_arr", owner.owner.owner.recycler.mappingValue)
        // Reads the count from the label text; a label showing "4" gives eval_sum 5, and
        // unparsable text counts as 0, giving 1.
        val currentCount = Convert.toIntegerOr(owner.owner.owner.count.text.toString(), 0)
        owner.owner.owner.item.put("eval_sum", currentCount + 1)
        JsonCache.instance.update(null, owner.owner.owner.item)
        owner.owner.owner.count.setMappingValue((currentCount + 1).toString())
    }
}
