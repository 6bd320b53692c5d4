/*
 * Binds one recommended-essay page: it loads the item's JSON from JsonCache and applies it to the
 * bound views. It wires the comment list, add-comment, label, like, avatar, more, share and web
 * content handlers, then hands off to the subclass's bindItem. Handlers and callbacks share that
 * one JSON object, changing it in place and writing it back with JsonCache.update. Like and
 * comment counts are read from the labels' text rather than from the JSON.
 */
package com.valnefen.depression.adapter

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import bind.binder.RecyclerBinder
import com.belmero.baselibrary.entity.ConfigEntity
import com.valnefen.depression.R
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.my.MineUserDetailFgm
import com.valnefen.depression.fragment.recommend.NewRecommendFgm
import com.valnefen.depression.util.SocialRequestHelper
import bind.convert.Convert
import data.JsonCache
import event.bus.EventBus
import app.host.BindAttrsHolder
import net.NetResponse
import obj.ViewHolder
import org.json.JSONArray
import org.json.JSONObject
import view.CRecyclerView
import view.CTextView

/**
 * 推荐的adapter
 *
 */
abstract class RecommendAdapter(fgm: NewRecommendFgm) : PagerListAdapter(R.layout.recommend_head) {

    /**
     * Comment-level listeners reach this through their owner chain to check isBusy and open pages.
     */
    val fragment: NewRecommendFgm = fgm

    override fun bindView(container: ViewGroup, view: View, position: Int) {
        val recycler = view.findViewById<CRecyclerView>(R.id.rv_eval)
        // getItem(position) is passed as a cache path; later handlers change this same object.
        val json = JsonCache.instance.getByPath(null, getItem(position))
        (view as BindAttrsHolder).bindAttrs.applyData(json)
        val evalCount = view.findViewById<View>(R.id.tv_ss_eval) as CTextView
        //评论的列表
        recycler.recyclerBinder.setOnSetDataListener(EvalListListener(this, recycler, json, evalCount))
        //添加评论
        view.findViewById<View>(R.id.lyo_ss_eval).setOnClickListener(EvalButtonClick(this, json, recycler, evalCount))
        val likeCount = view.findViewById<View>(R.id.tv_ss_like) as CTextView
        //标签点击事件
        val rvLabel = view.findViewById<CRecyclerView>(R.id.rv_label)
        // Set on every bind because label rows are reused.
        rvLabel.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject?>() {
            override fun setData(i: Int, helper: ViewHolder?, item: JSONObject?, data: JSONObject?) {
                super.setData(i, helper, item, data)
                if (item?.optString("type") == "13000" && helper != null) {
                    helper.itemView?.setOnClickListener { //只有type为13000的标签才响应点击
                        EventBus.post(fragment.javaClass, "notify_refresh2", item?.optString("name"))
                    }
                } else {
                    // Clearing is needed because a reused row that last showed a clickable label
                    // would otherwise keep its handler.
                    helper?.itemView?.setOnClickListener(null)
                }
            }
        })
        // 点赞
        view.findViewById<View>(R.id.lyo_ss_like).setOnClickListener(fun(it: View) {
            // Like taps are ignored while the fragment is busy.
            if (fragment.isBusy) return
            if (!it.isSelected) {// 执行点赞
                val essayid = json.optString("essayid")
                SocialRequestHelper.likeEssay(essayid, object: LoadingCallback(fragment) {
                    override fun onSuccess(result: NetResponse?) {
                        super.onSuccess(result)
                        it.isSelected = true
                        likeCount.isSelected = true
                        // 处理数量
                        val currentCount = Convert.toIntegerOr(likeCount.text.toString(), 0)
                        json.put("like_sum", currentCount + 1)
                        // put returns the same object, so the cache receives the changed essay.
                        JsonCache.instance.update( null, json.put("is_like", true))
                        likeCount.setMappingValue((currentCount + 1).toString())
                    }
                })
            } else {// 取消点赞
                val essayid1 = json.optString("essayid")
                SocialRequestHelper.unlikeEssay(essayid1, object: LoadingCallback(fragment) {
                    override fun onSuccess(result: NetResponse?) {
                        super.onSuccess(result)
                        it.isSelected = false
                        likeCount.isSelected = false
                        // 处理数量
                        val currentCount = Convert.toIntegerOr(likeCount.text.toString(), 0)
                        json.put("like_sum", currentCount - 1)
                        JsonCache.instance.update( null, json.put("is_like", false))
                        likeCount.setMappingValue((currentCount - 1).toString())
                    }
                })
            }
        })
        // 头像信息区域
        val header = view.findViewById<View>(R.id.user_header)
        header?.setOnClickListener(fun(clicked: View) {
            if (fragment.isBusy) return
            // The current user's own avatar opens their own profile page; any other opens that
            // user's detail page.
            if (FieldInterceptor.isOwner(json.optString("consumerid"))) {// 验证是本人
                fragment.startFragment2(MineUserDetailFgm())
            } else {
                val detailFgm = UserDetailFgm()
                detailFgm.ownerId = json.optString("consumerid")
                fragment.startFragment2(detailFgm)
            }
        })
        // 右上角的按钮：删除｜收藏
        val moreBtn: View? = view.findViewById(R.id.user_item_more)
        moreBtn?.setOnClickListener(fun(it: View) {
            if (fragment.isBusy) return
            // targetId is set before branching because the member menu is given it from the
            // fragment.
            fragment.targetId = json.optString("consumerid")
            // A selected more button leads to deletion after confirmation; otherwise the poster is
            // loaded and a menu is shown at this button.
            if (it.isSelected) {// 置灰状态
                ConfirmDialog2.create(fragment.activity, "",
                        fragment.getString(R.string.str_app_delete_tips),
                ) {
                    val essayid = json.optString("essayid")
                    SocialRequestHelper.deleteEssay(essayid, object: LoadingCallback(fragment) {
                        override fun onSuccess(result: NetResponse?) {
                            super.onSuccess(result)
                            // After deletion, posts notify_reset to the fragment's class 200 ms
                            // later.
                            EventBus.postDelayed(fragment.javaClass, "notify_reset", null, 200L)
                        }
                    })
                }.showDialog()
            } else {
                SocialRequestHelper.loadConsumerAndShowMenu(fragment, position, fragment.targetId, it, json, fragment.clickListener)
            }
        })

        // 右下角分享
        view.findViewById<View>(R.id.lyo_recommend_share)?.setOnClickListener {
            // Strips HTML tags, then Html.fromHtml turns entities into plain text.
            val shareContent = Html.fromHtml(FieldInterceptor.delHtmlTag(json.optString("content"))).toString()
            val imageUrl = FieldInterceptor.getHtmlImg(json.optString("content"))
            // The title is the text before the first comma, period, enumeration comma, space, tab,
            // line break, question mark or semicolon, ASCII or full-width. For example, "Feeling
            // better today。Thanks" gives "Feeling". split always returns at least one element, so
            // empty content gives an empty title.
            val shareTitle = shareContent.split(",|[.]|，|。|、|\n|\t|\r|[ ]|[?]|[？]|;".toRegex())[0]
            var shareIcon = "https://static.example/sys/a1_logo.png"
            // A fixed icon is used unless the image list string is non-empty and not "[{}]" or
            // "[]". In that case, the first image's photo is used.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl != "[{}]" && imageUrl != "[]") {
                shareIcon = JSONArray(FieldInterceptor.getHtmlImg(json.optString("content"))).optJSONObject(0).optString("photo")
            }
            val essayid = json.optString("essayid")
            SocialRequestHelper.showShareDialog(fragment, shareTitle, shareContent, ConfigEntity.configEntity.c10009, shareIcon, essayid)
        }

        // webView
        val webView = view.findViewById<WebView>(R.id.wv_content)
        webView.webViewClient = ContentWebViewClient(webView)
        // The fragment's JavaScript-visible methods are exposed to the page under the name
        // NativeMethod.
        webView.addJavascriptInterface(fragment, "NativeMethod")

        // Runs after the shared handlers are set, so the subclass binds whatever else its page
        // needs.
        bindItem(view, position)
    }
}
