/*
 * Lists anonymous-chat users, or collected entries in subclasses, in a recycler whose binder sends
 * the login user's ID and the current identity filter with each request. Notification tags decide
 * when to fetch: create and reload fetch anew, resume fetches only when the list is empty, and
 * refresh picks an endpoint from the new identity and then fetches. Each bound row opens a user
 * detail page on an avatar tap, starts a one-to-one chat on a row tap, and toggles collecting on a
 * long press. A row tap first needs an anonymous nickname; the nickname dialog saves it, updates
 * cached data, pushes the image and nick to the IM profile, and then opens the chat.
 */
package com.valnefen.depression.fragment.anonymous

import android.os.Bundle
import android.view.View
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.belmero.baselibrary.fragment.BaseFragment as LibBaseFragment
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.PrivateHomeFgmV4
import com.valnefen.depression.fragment.tim.C2CChatFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONException
import org.json.JSONObject
import view.CRecyclerView

/**
 * Open so subclasses can reuse the screen; any subclass switches to the collected-list endpoint in
 * initView and sets isCommonAnonymity, which changes the ID an avatar tap opens.
 */
open class AnonymousFgmV4 : BaseFragment() {

    var recyclerView: CRecyclerView? = null
        private set
    /**
     * Starts empty and is replaced only by notify_refresh; the maker intercept reads it on every
     * request.
     */
    var identity: String? = ""
        private set
    /**
     * True only for subclasses, so avatar taps read to_consumerid instead of consumerid.
     */
    var isCommonAnonymity = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_anonymity_v4)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.str_app_text20083))
        hideTopBar()
        recyclerView = findViewById(R.id.rv_anonymity) as CRecyclerView?

        // Subclasses show the collected list instead of the user list
        if (javaClass.simpleName != "AnonymousFgmV4") {
            isCommonAnonymity = true
            recyclerView?.recyclerBinder?.setUnique(getString(R.string.api_private_collect_list))
        }

        // The intercept runs before each request the binder issues, so an identity changed by
        // notify_refresh takes effect on the next loadNew without rebuilding the binder.
        recyclerView?.recyclerBinder?.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("identity", identity)
            }
        })
        recyclerView?.recyclerBinder?.setOnSetDataListener(ItemSetListener())
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Each branch yields the binder to reload or returns early; a null binder falls into
            // the elvis below and skips loading.
            val recyclerBinder = when (notifyUpdateEntity.notifyTag) {
                "notify_resume" -> {
                    // Resume reloads only an empty list, so existing rows are kept; a missing
                    // binder also returns here, because null is not true.
                    if (recyclerView?.recyclerBinder?.isEmpty != true) return
                    recyclerView?.recyclerBinder
                }

                "notify_create", "notify_reload" -> recyclerView?.recyclerBinder

                "notify_refresh" -> {
                    // The payload text is placed behind a fixed escaped prefix, and the result is
                    // also posted to PrivateHomeFgmV4 as notify_identity.
                    identity = "\uff03" + notifyUpdateEntity.obj as String?
                    EventBus.post(PrivateHomeFgmV4::class.java, "notify_identity", identity)
                    // Only this one exact prefixed literal selects the v4 user list; any other
                    // identity uses the v3 endpoint, and the identity is still sent as a parameter
                    // either way.
                    if (identity == "\uff03\u5168\u90e8") {
                        recyclerView?.recyclerBinder?.setUnique(getString(R.string.api_private_user_list_v4))
                    } else {
                        recyclerView?.recyclerBinder?.setUnique(getString(R.string.api_private_user_list_v3))
                    }
                    recyclerView?.recyclerBinder
                }

                else -> return
            } ?: return
            recyclerBinder.loadNew()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        if (view?.id == R.id.btn_app_topbar_right_ic1) {
            startFragment(AnonymousInfoFgm())
        }
    }

    fun openChat(identifier: String?) {
        // Chat opens only with a non-null identifier and a non-empty IM login user; otherwise the
        // call does nothing.
        if (identifier != null && TIMManager.getInstance().loginUser?.isNotEmpty() == true) {
            val fragment = C2CChatFgm().apply {
                transferData("chatId", identifier)
            }
            startFragment2(fragment)
        }
    }

    /**
     * Runs for each bound row; new listeners are created on every bind, so each captures that
     * row's JSON and holder.
     */
    inner class ItemSetListener : RecyclerBinder.OnSetDataListener<JSONObject>() {
        @Throws(JSONException::class)
        override fun setData(
            index: Int,
            holder: ViewHolder?,
            data: JSONObject?,
            datas: JSONObject?
        ) {
            super.setData(index, holder, data, datas)
            holder?.findView(R.id.iv_private_image)?.setOnClickListener(AvatarClickListener(data))
            holder?.itemView?.setOnClickListener(ItemClickListener(data))
            holder?.itemView?.setOnLongClickListener(ItemLongClickListener(holder, data))
        }

        private inner class AvatarClickListener(private val data: JSONObject?) : View.OnClickListener {
            override fun onClick(view: View) {
                // enable_view must be true; a null row or a missing flag shows the message
                // instead.
                if (data?.optBoolean("enable_view") == true) {
                    startFragment2(UserDetailFgm().apply {
                        ownerId = if (isCommonAnonymity) data.optString("to_consumerid") else data.optString("consumerid")
                    })
                } else {
                    showSuccessRes(R.string.str_app_text20193)
                }
            }
        }

        private inner class ItemClickListener(private val data: JSONObject?) : View.OnClickListener {
            override fun onClick(view: View) {
                // Without an anonymous nickname the tap opens a dialog prefilled with the real
                // name instead of chatting; the chat is then opened from the IM profile callback.
                if (UserEntity.getLoginUserEntity().getAnonymousNick().isNullOrEmpty()) {
                    val dialog = InputConfirmDialog(activity)
                    dialog.titleView.text = getString(R.string.str_app_text20153)
                    dialog.titleView.visibility = View.VISIBLE
                    dialog.msgEdit.setText(UserEntity.getLoginUserEntity().name)
                    dialog.confirmButton.setOnClickListener(NickDialogConfirmListener(dialog))
                    dialog.show()
                } else if (UserEntity.getLoginUser().optInt("state") != 20) {
                    openChat(data?.optString("tim_identifier"))
                }
            }

            private inner class NickDialogConfirmListener(private val dialog: InputConfirmDialog) : View.OnClickListener {
                override fun onClick(view: View) {
                    val nickName = dialog.msgEdit.text.toString()
                    // Blank input shows a warning and leaves the dialog open for another try.
                    if (SocialRequestHelper.isEmptyText(nickName)) {
                        showWarningRes(R.string.str_app_text20007)
                        return
                    }
                    val maker = ExecuteMaker().apply {
                        setPostName(getString(R.string.api_chat_nick))
                        // The avatar is sent as image only when the nickname is the real name left
                        // unchanged.
                        if (nickName == UserEntity.getLoginUserEntity().name) {
                            putParam("image", UserEntity.getLoginUser().optString("avatar"))
                        }
                        putParam("consumerid", UserEntity.getLoginUserID())
                        putParam("nickname", nickName)
                        putParam("tim_identifier", UserEntity.getLoginUserEntity().getTim_identifier())
                        // The callback is bound to this fragment, and its onSuccess continues the
                        // chain.
                        listener = NickSaveCallback(this@AnonymousFgmV4)
                    }
                    maker.execute()
                }

                inner class NickSaveCallback(fragment: LibBaseFragment) : LoadingCallback(fragment) {
                    override fun onSuccess(bn: NetResponse?) {
                        super.onSuccess(bn)
                        onVisibilityChanged(true)
                        // The returned data updates the cache before the anonymous image and nick
                        // are read from UserEntity for the IM profile.
                        JsonCache.instance.update(null, bn?.data)
                        YApp.hasUserData()
                        val imProfile = HashMap<String, Any?>()
                        imProfile["Tag_Profile_IM_Image"] = UserEntity.getLoginUserEntity().anonymousImage
                        imProfile["Tag_Profile_IM_Nick"] = UserEntity.getLoginUserEntity().anonymousNick
                        // A success continues to the chat and closes the dialog; on failure only
                        // onVisibilityChanged(false) runs, and the dialog stays open.
                        TIMFriendshipManager.getInstance().modifySelfProfile(imProfile, ProfileModifyCallback())
                    }

                    inner class ProfileModifyCallback : TIMCallBack {
                        override fun onError(code: Int, desc: String) {
                            onVisibilityChanged(false)
                        }

                        override fun onSuccess() {
                            // The state check is repeated here because this path opens the chat
                            // instead of ItemClickListener; data is the tapped row's JSON,
                            // captured by the enclosing listener.
                            if (UserEntity.getLoginUser().optInt("state") != 20)
                                openChat(data?.optString("tim_identifier"))
                            dialog.dismiss()
                        }
                    }
                }
            }
        }

        private inner class ItemLongClickListener(
            private val holder: ViewHolder,
            private val data: JSONObject?
        ) : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // Toggles the row's collected state, using this holder's iv_private_collect view
                // and this fragment for the prompt.
                SocialRequestHelper.toggleCollectWithPrompt(
                    holder.findView(R.id.iv_private_collect),
                    data,
                    this@AnonymousFgmV4
                )
                // Returning true consumes the long press, so no click fires after it.
                return true
            }
        }
    }
}
