/*
 * After a successful comment unlike, clears the selected state on the button and count and lowers
 * like_sum by one. It writes the comment and the essay's refreshed eval_arr back to the cache.
 */
package com.valnefen.depression.adapter

import android.view.View
import com.belmero.baselibrary.fragment.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import bind.convert.Convert
import data.JsonCache
import net.NetResponse

class UnlikeEvalCallback(private val owner: EvalLikeClick, private val view: View, fragment: BaseFragment) : LoadingCallback(fragment) {

    override fun onSuccess(result: NetResponse?) {
        super.onSuccess(result)
        view.isSelected = false
        owner.count.isSelected = false
        // 处理数量
        val currentCount = Convert.toIntegerOr(owner.count.text.toString(), 0)
        owner.item.put("like_sum", currentCount - 1)
        JsonCache.instance.update(null, owner.item.put("is_like", false))
        // Stores the essay with current list contents so the cached essay reflects the changed
        // comment.
        JsonCache.instance.update(null, owner.owner.item.put("eval_arr", owner.owner.recycler.mappingValue))
        owner.count.setMappingValue((currentCount - 1).toString())
    }
}
