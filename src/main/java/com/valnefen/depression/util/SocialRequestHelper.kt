/*
 * Gathers the app's social actions as one-shot network requests: most functions build an
 * ExecuteMaker, fill in parameters (usually the logged-in user's ID from UserEntity), set an
 * endpoint name and a callback, then call execute. The toggle functions read a view's selected
 * state before the request. On success they flip that state and write the matching flag into the
 * JSON object held by JsonCache, so other screens see the change. showMemberMenu and
 * showShareDialog build popups whose clicks lead back into those toggles or into shareByOneKey,
 * and loadConsumerAndShowMenu fetches a consumer before showing the menu. Small helpers cover
 * per-user storage keys, colored text spans and area-code lookup from a bundled asset.
 */
package com.valnefen.depression.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.request.SimpleCallback
import bind.maker.BaseMaker
import bind.maker.ExecuteMaker
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.belmero.baselibrary.entity.AreaEntity
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.ShareDialog
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import data.JsonCache
import data.Storage
import event.bus.EventBus
import net.NetResponse
import obj.CApplication
import org.json.JSONArray
import org.json.JSONObject
import utils.ReflectJsonMapper
import utils.ResourceUtils
import utils.ViewUtil
import view.CFragment
import view.helper.PopMenuHelper

/**
 * File-level cache of the parsed area asset, shared by every getAreaName call; an empty list means
 * it has not been loaded yet, so an asset that parses to nothing is re-read on each call.
 */
private var areaCache: List<AreaEntity> = ArrayList()
/**
 * Copies the strings in order into a flat array, e.g. ["a","b"] gives ["a","b"]; an empty list
 * gives an empty array.
 */
fun List<String>.toJSONArray(): JSONArray = JSONArray().apply { this@toJSONArray.forEach { put(it) } }

/**
 * Wraps each string in its own one-field object, e.g. ["a","b"] with key "id" gives
 * [{"id":"a"},{"id":"b"}].
 */
fun List<String>.toJSONArray(key: String): JSONArray =
    JSONArray().apply { this@toJSONArray.forEach { put(JSONObject().put(key, it)) } }

/**
 * Stateless holder; all state it touches lives in JsonCache, Storage, UserEntity or the views
 * passed in.
 */
object SocialRequestHelper {

/**
 * Counterpart of likeEssay: same parameters, different endpoint; the caller's listener receives
 * the result unchanged.
 */
fun unlikeEssay(essayid: String, listener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_essay_like_delete))
        putParam("like_consumer", UserEntity.getLoginUserID())
        putParam("essayid", essayid)
        setListener(listener)
    }.execute()
}

fun unlikeEval(evalid: String, listener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_eval_like_delete))
        putParam("like_consumer", UserEntity.getLoginUserID())
        putParam("evalid", evalid)
        setListener(listener)
    }.execute()
}

/**
 * isAdd picks both the endpoint (join or leave) and the direction of the local member count
 * change, so a leave lowers user_sum by one.
 */
fun setGroupMember(group: JSONObject, fragment: BaseFragment, isAdd: Boolean, code: Int) {
    val maker: BaseMaker = ExecuteMaker()
    val loginUserEntity = UserEntity.getLoginUserEntity()
    maker.putParam("consumerid", loginUserEntity.consumerId)
    maker.putParam("groupid", group.optString("groupid"))
    maker.setTableName(CApplication.appContext.getString(if (isAdd) R.string.api_group_user_add else R.string.api_group_user_delete))
    maker.setListener(object : LoadingCallback(fragment) {
        override fun onSuccess(response: NetResponse?) {
            super.onSuccess(response)
            if (isAdd) {
                fragment.showWarningRes(R.string.str_app_text20128)
                // user_sum is adjusted locally rather than re-fetched; a missing field reads as 0,
                // so a first join stores 1.
                group.put("user_sum", group.optInt("user_sum") + 1)
            } else {
                fragment.showWarningRes(R.string.str_app_text20129)
                group.put("user_sum", group.optInt("user_sum") - 1)
            }
            // is_add is stored as the string "1" or "0", unlike is_collect and is_attention, which
            // hold ints.
            JsonCache.instance.update(fragment,group.put("is_add", if (isAdd) "1" else "0"))
            // Posts the caller-supplied code under "notify_refresh_top", keyed by this fragment's
            // class, so listeners can refresh after the change.
            EventBus.post(fragment.javaClass,"notify_refresh_top", code)
        }
    })
    maker.execute()
}

fun toggleAttention(view: View, consumer: JSONObject?, fragment: BaseFragment) {
    // Returns without a request while the fragment reports busy, which keeps a double tap from
    // sending two opposite calls.
    if (fragment.isBusy) return
    // Captured before the request, so the success handler flips relative to the state at tap time:
    // a selected view sends the delete endpoint and ends unselected.
    val selected = view.isSelected
    val maker: BaseMaker = ExecuteMaker()
    maker.putParam("consumerid", consumer?.optString("consumerid"))
    maker.putParam("content", fragment.getString(R.string.str_app_text20152,  UserEntity.getLoginUserEntity().name))
    maker.putParam("ownerid", UserEntity.getLoginUserID())
    maker.setTableName(fragment.getString(if (selected) R.string.api_relation_attention_delete else R.string.api_relation_attention_v4))
    maker.setListener(object : LoadingCallback(fragment) {
        override fun onSuccess(response: NetResponse?) {
            super.onSuccess(response)
            fragment.showWarningRes(if (!selected) R.string.str_app_text20029 else R.string.str_app_text20030)
            // Writes the new flag into the object JsonCache returns for this consumer;
            // showMemberMenu reads is_attention to preselect its attention item.
            JsonCache.instance.getByPath(fragment,consumer).put("is_attention", if (!selected) 1 else 0)
            view.setSelected(!selected)
        }
    })
    maker.execute()
}

/**
 * position is only passed on to the "notify_refresh_item" notification, so the list can redraw
 * that one row.
 */
fun toggleCollect(view: View, essay: JSONObject?, fragment: BaseFragment, position: Int) {
    // Same busy guard and tap-time capture of the selected state as toggleAttention.
    if (fragment.isBusy) return
    val selected = view.isSelected
    val maker: BaseMaker = ExecuteMaker()
    maker.putParam("essayid", essay?.optString("essayid"))
    maker.putParam("collection_consumer", UserEntity.getLoginUserID())
    maker.setTableName(fragment.getString(if (selected) R.string.api_essay_collection_delete else R.string.api_essay_collection))
    maker.setListener(object : LoadingCallback(fragment) {
        override fun onSuccess(response: NetResponse?) {
            super.onSuccess(response)
            fragment.showWarningRes(if (!selected) R.string.str_app_text20048 else R.string.str_app_text20049)
            // The collection state lives under "is_collect". showMemberMenu reads the same key to
            // preselect the collect item, so both must change together.
            JsonCache.instance.update(fragment,essay?.put("is_collect", if (!selected) 1 else 0))
            view.setSelected(!selected)
            fragment.sendNotifyUpdateThis("notify_refresh_item", position)
        }
    })
    maker.execute()
}

/**
 * Unlike toggleCollect, the request is keyed by the essay's tim_identifier and goes out only after
 * the user confirms a dialog.
 */
fun toggleCollectWithPrompt(view: View, essay: JSONObject?, fragment: BaseFragment) {
    if (fragment.isBusy) return
    val selected = view.isSelected
    val maker: BaseMaker = ExecuteMaker()
    maker.putParam("tim_identifier", essay?.optString("tim_identifier"))
    maker.putParam("consumerid", UserEntity.getLoginUserID())
    // The listener is attached before the endpoint is chosen; nothing is sent until the dialog
    // callback runs maker.execute.
    maker.setListener(object : LoadingCallback(fragment) {
        override fun onSuccess(response: NetResponse?) {
            super.onSuccess(response)
            fragment.showWarningRes(R.string.str_app_operate_success)
            JsonCache.instance.update(fragment,essay?.put("is_collect", if (!selected) 1 else 0))
            view.setSelected(!selected)
        }
    })
    var factory: ConfirmDialog2.ConfirmDialogFactory
    var activity: FragmentActivity?
    if (selected) {
        maker.setTableName(fragment.getString(R.string.api_collect_private_delete_v5))
        factory = ConfirmDialog2
        activity = fragment.activity
        factory.create(activity, "", fragment.getString(R.string.str_app_text20105)) { maker.execute() }.show()
    } else {
        maker.setTableName(fragment.getString(R.string.api_collect_private_v5))
        factory = ConfirmDialog2
        activity = fragment.activity
        factory.create(activity, "", fragment.getString(R.string.str_app_text20108)) { maker.execute() }.show()
    }
}

fun deleteEssay(essayid: String, bindConnectListener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_essay_delete))
        putParam("essayid", essayid)
        setListener(bindConnectListener)
    }.execute()
}

/**
 * Keys are prefixed with the logged-in user's ID, so each account has its own entries; the same
 * prefix rule must hold in loadUserStorage and saveUserStorage.
 */
fun removeUserStorage(key: String): Boolean = Storage.deleteStorage(UserEntity.getLoginUserID() + key)
fun createEval(ownerid: String, essayid: String, content: String, type: Int, listener: LoadingCallback, cryptonym: Boolean = false, nick: String = "") {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_eval_create))
        putParam("consumerid", UserEntity.getLoginUserID())
        putParam("essayid", essayid)
        putParam("ownerid", ownerid)
        putParam("content", content)
        putParam("type", type)
        putParam("cryptonym", cryptonym)
        // With cryptonym set and no nick, a fixed placeholder nick is sent; a non-empty nick is
        // always sent, whether or not cryptonym is set.
        if (cryptonym && isEmptyText(nick)) {
            putParam("nick", "匿名用户")
        }
        if (!isEmptyText(nick)) {
            putParam("nick", nick)
        }
        setListener(listener)
    }.execute()
}

/**
 * Reads span as start/end pairs, e.g. [0,3,5,8] colors characters 0–2 and 5–7; an odd-length list
 * throws on the missing end index.
 */
fun buildColoredSpans(content: String, span: List<Int>): SpannableString = SpannableString(content).apply {
    var j = 0
    while (j < span.size) {
        // INCLUSIVE_EXCLUSIVE makes text inserted at a span's start take the color and text
        // inserted at its end stay plain.
        setSpan(
            ForegroundColorSpan(ResourceUtils.getColorFromContext(CApplication.appContext, R.color.app_a1cee7)),
            span.get(j++),
            span.get(j++),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}

fun loadEssayDetail(essayid: String, bindConnectListener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_essay_detail))
        putParam("consumerid", UserEntity.getLoginUserID())
        putParam("essayid", essayid)
        setListener(bindConnectListener)
    }.execute()
}

/**
 * Returns an empty string when nothing is stored under this user's key.
 */
fun loadUserStorage(key: String): String = Storage.loadStorage(UserEntity.getLoginUserID() + key)?.data ?: ""
/**
 * Walks up two levels from the given code: the matching entry gives the city, its parent gives the
 * province, and the grandparent is looked up as well.
 */
fun getAreaName(acode: String):String {
    if(areaCache.isEmpty()){
        // Parsed once from the bundled area1.json asset and kept in areaCache for later calls.
        areaCache= ReflectJsonMapper.parseListFromString(ResourceUtils.readAssetAsString(CApplication.appContext, "area1.json"), AreaEntity::class.java)
    }
    // Indexing the filtered list with [0] throws when a code has no match, so an unknown acode, or
    // an entry without a parent or grandparent, ends in an exception rather than an empty name.
    val areaName=areaCache.filter { it.code==acode }[0]
    val city=areaName.value
    val cityParent = areaCache.filter { it.code==areaName.parentcode }[0]
    val provict = cityParent.value
    val country = areaCache.filter {it.code==cityParent.parentcode }[0]
    return FieldInterceptor.getArea(null,provict,city)
}

/**
 * Sends a literal post name rather than a string resource, and takes a plain SimpleCallback
 * instead of a LoadingCallback.
 */
fun createPayOrder(price: Float, product: String, billType: Int, bindConnectListener: SimpleCallback) {
    ExecuteMaker().apply {
        setPostName("api_create_pay")
        putParam("pay_price", price)
        putParam("product", product)
        putParam("bill_type", billType)
        putParam("consumerid", UserEntity.getLoginUserID())
        setListener(bindConnectListener)
    }.execute()
}

fun loadPrivateUserInfo(consumerId: String?, private_userid: String?, bindConnectListener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_private_user_info_v5))
        putParam("consumerid", UserEntity.getLoginUserID())
        setListener(bindConnectListener)
        // Both optional IDs are sent only when non-null and non-empty; consumerId goes out under
        // the tim_identifier key.
        if (consumerId != null && consumerId.isNotEmpty()) {
            putParam("tim_identifier", consumerId)
        }
        if (private_userid != null && private_userid.isNotEmpty()) {
            putParam("private_userid", private_userid)
        }
    }.execute()
}

/**
 * Sends no parameters of its own; only the endpoint and listener are set.
 */
fun loadPrivateConsumer(listener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_private_consumer_one))
        setListener(listener)
    }.execute()
}

fun isEmptyText(s: String?): Boolean = TextUtils.isEmpty(s)
fun likeEssay(essayid: String, listener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_essay_like))
        putParam("like_consumer", UserEntity.getLoginUserID())
        putParam("essayid", essayid)
        setListener(listener)
    }.execute()
}

fun likeEval(evalid: String, listener: LoadingCallback) {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_eval_like))
        putParam("like_consumer", UserEntity.getLoginUserID())
        putParam("evalid", evalid)
        setListener(listener)
    }.execute()
}

fun replyEval(ownerid: String, essayid: String, reply_eval: String, content: String, type: Int, listener: LoadingCallback, cryptonym: Boolean = false, nick: String = "") {
    ExecuteMaker().apply {
        setPostName(CApplication.appContext.getString(R.string.api_eval_reply))
        putParam("consumerid", UserEntity.getLoginUserID())
        putParam("essayid", essayid)
        putParam("content", content)
        putParam("ownerid", ownerid)
        putParam("reply_eval", reply_eval)
        putParam("type", type)
        putParam("cryptonym", cryptonym)
        if (cryptonym && isEmptyText(nick)) {
            putParam("nick", "匿名用户")
        }
        if (!isEmptyText(nick)) {
            putParam("nick", nick)
        }
        setListener(listener)
    }.execute()
}

fun saveUserStorage(key: String, content: String): Boolean = Storage.saveStorage(UserEntity.getLoginUserID() + key, content)

/**
 * Menu items route back into this object: collect goes to toggleCollect, attention to
 * toggleAttention, and any other item, such as shield, to the caller's clickListener.
 */
fun showMemberMenu(fragment: BaseFragment, position: Int, view: View, consumer: JSONObject, essay: JSONObject?, clickListener: View.OnClickListener, showShield: Boolean) {
    val menuView = ViewUtil.inflate(R.layout.pop_member, null)
    // Declared before the click listener so the closure can dismiss the popup; it is assigned only
    // after every listener is attached.
    var popMenu: PopMenuHelper? = null
    val attentionView = menuView.findViewById<View>(R.id.tv_member_attention)
    val collectView = menuView.findViewById<View>(R.id.tv_member_collect)
    val shieldView = menuView.findViewById<View>(R.id.tv_member_shield)
    if (!showShield) {
        shieldView.visibility = View.GONE
    }
    val itemClick = View.OnClickListener { v ->
        popMenu?.dismiss()
        when (v.id) {
            R.id.tv_member_collect -> toggleCollect(v, essay, fragment, position)
            R.id.tv_member_attention -> toggleAttention(v, consumer, fragment)
            else -> clickListener.onClick(v)
        }
    }
    attentionView.setOnClickListener(itemClick)
    menuView.findViewById<View>(R.id.tv_member_shield).setOnClickListener(itemClick)
    // Without an essay there is nothing to collect, so the item is hidden and gets no click
    // listener.
    if (essay == null) {
        collectView.visibility = View.GONE
    } else {
        collectView.visibility = View.VISIBLE
        collectView.setSelected(essay.optInt("is_collect") == 1)
        collectView.setOnClickListener(itemClick)
    }
    // Preselects the items from the cached flags, so the toggles' tap-time capture reads the
    // current state.
    attentionView.setSelected(consumer.optInt("is_attention") == 1)
    popMenu = PopMenuHelper.build(menuView)
    popMenu.showAsDropLeft(view)
}

fun showShareDialog(fragment: BaseFragment, title: String, content: String, url: String, imgUrl: String, id: String = "") {
    ShareDialog.create(object : View.OnClickListener {
        override fun onClick(view: View) {
            // When an essay id is given, every button click records a share on the server before
            // sharing, with no listener attached to that request.
            if (!isEmptyText(id)) {
                ExecuteMaker().apply {
                    setPostName(fragment.getString(R.string.api_essay_share))
                    putParam("essayid", id)
                }.execute()
            }
            when (view.id) {
                R.id.btn_app_share_qq_zone -> {
                    shareByOneKey(fragment, QZone.NAME, title, content, url, imgUrl)
                }
                R.id.btn_app_share_qq -> {
                    shareByOneKey(fragment, QQ.NAME, title, content, url, imgUrl)
                }
                R.id.btn_app_share_wechat -> {
                    shareByOneKey(fragment, Wechat.NAME, title, content, url, imgUrl)
                }
                R.id.btn_app_share_circle -> {
                    shareByOneKey(fragment, WechatMoments.NAME, title, content, url, imgUrl)
                }
                R.id.btn_app_share_sina -> {
                    shareByOneKey(fragment, SinaWeibo.NAME, title, content, url, imgUrl)
                }
                else -> {
                    shareByOneKey(fragment, null, title, content, url, imgUrl)
                }
            }
        }
    }).showDialog(fragment.childFragmentManager)
}

/**
 * The same url is used as both the title link and the share link; platform is set only when
 * non-null.
 */
fun shareByOneKey(fragment: CFragment, platform: String?, title: String, content: String, url: String, imgUrl: String) {
    val oks = OnekeyShare()
    if (platform != null) {
        oks.setPlatform(platform)
    }
    //关闭sso授权
    oks.disableSSOWhenAuthorize()
    // title标题
    oks.setTitle(title)
    // titleUrl是标题的网络链接
    oks.setTitleUrl(url)
    // text是分享文本
    oks.setText(content)
    // imageUrl是图片的网络路径
    oks.setImageUrl(imgUrl)
    // url是分享链接
    oks.setUrl(url)
    // 启动分享GUI
    oks.show(fragment.activity)
}

/**
 * The menu appears only after the consumer info request succeeds; on failure nothing is shown.
 */
fun loadConsumerAndShowMenu(fragment: BaseFragment, position: Int, consumerId: String, view: View, essay: JSONObject?, clickListener: View.OnClickListener, showShield: Boolean = true) {
    ExecuteMaker().apply {
        setPostName(fragment.getString(R.string.api_consumer_info_v2))
        putParam("consumerid", UserEntity.getLoginUserID())
        putParam("ownerid", consumerId)
        setListener(object : LoadingCallback(fragment) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                // The consumer is registered with JsonCache by ID and then read back from it, so
                // showMemberMenu and the toggles work on the cached object the rest of the app
                // shares.
                JsonCache.instance.addReference(fragment,consumerId)
                val consumer = JsonCache.instance.getObject(null,consumerId)
                showMemberMenu(fragment, position, view, consumer, essay, clickListener, showShield)
            }
        })
    }.execute()
}
}
