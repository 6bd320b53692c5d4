/*
 * Opens the input dialog when the fragment is not busy and sends the text as a new comment on the
 * essay. On success it updates three places in step: the comment list, the essay JSON (its
 * eval_arr and eval_sum, written back to JsonCache) and the shown count.
 */
package com.valnefen.depression.adapter

import android.view.View
import bind.convert.Convert
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.InputDialog
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import net.NetResponse
import org.json.JSONObject
import view.CRecyclerView
import view.CTextView

/**
 * 评论某篇推荐: the new comment goes to the top of the essay's comment list.
 */
class EvalButtonClick(private val owner: RecommendAdapter, private val item: JSONObject,
                      private val recycler: CRecyclerView, private val count: CTextView) : View.OnClickListener {

    override fun onClick(view: View?) {
        val fragment = owner.fragment
        if (fragment.isBusy) return
        fragment.inputDialog.showInput(listener = object : InputDialog.InputListener {
            override fun onInput(input: String) {
                SocialRequestHelper.createEval(item.optString("consumerid"), item.optString("essayid"), input, 20,
                        object : LoadingCallback(fragment) {
                            override fun onSuccess(result: NetResponse?) {
                                super.onSuccess(result)
                                // The new row is built from the typed text and the evalid found in
                                // the server's data; index 0 puts it first.
                                recycler.recyclerBinder.addItem(0, fragment.buildCommentJson(input, "", JsonCache.instance.getByPath(null, result?.data)?.optString("evalid")))
                                // eval_arr is copied after the insert, so the stored list holds
                                // the new comment.
                                item.put("eval_arr", recycler.mappingValue)
                                // A count that is not a number counts as 0: "4" becomes 5, and an
                                // empty text becomes 1.
                                val currentCount = Convert.toIntegerOr(count.text.toString(), 0)
                                item.put("eval_sum", currentCount + 1)
                                JsonCache.instance.update(null, item)
                                count.setMappingValue((currentCount + 1).toString())
                            }
                        })
            }
        })
    }
}
