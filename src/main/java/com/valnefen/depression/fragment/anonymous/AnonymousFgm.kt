/*
 * Shows a recycler list of anonymous chat partners, and the data mode read from contentData
 * decides what tapping a row does. In View mode, tapping a row opens a one-to-one IM chat. If the
 * user has no anonymous nickname yet, a dialog first saves one on the server and pushes it to the
 * IM profile. A collect icon on each row adds or removes that entry after a confirm dialog. In
 * Select mode, the row's send view hands the item to AnonymousSendFgm over EventBus and closes
 * this screen, while notify tags decide when the list reloads.
 */
package com.valnefen.depression.fragment.anonymous

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.config.DataMode
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.tim.C2CChatFgm
import com.valnefen.depression.util.SocialRequestHelper
import data.JsonCache
import entities.NotifyUpdateEntity
import event.bus.EventBus
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import view.CRecyclerView

class AnonymousFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.rv_anonymity)
    lateinit var mRv: CRecyclerView

    /**
     * setData reads this on every bind, so it must be set in initView before initAdapter runs.
     */
    private var dataMode = DataMode.View

    override fun initView() {
        super.initView()
        // A missing or null DATAMODE entry falls back to View.
        dataMode = contentData.opt("DATAMODE") as DataMode? ?: DataMode.View
        // The top bar is kept only when the screen is used to pick an item.
        if (dataMode !== DataMode.Select) {
            hideTopBar()
        }
        setTitle(getString(R.string.str_app_text20083))

        rightIconView1.visibility = View.VISIBLE
        rightIconView1.setImageResource(R.drawable.b1_more_3x)

        // Runs before every list request, so each page is scoped to the logged-in user and the
        // identity passed in contentData.
        mRv.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)

                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("identity", contentData.optString("identity"))
            }
        })
        mRv.recyclerBinder.setOnSetDataListener(ItemSetDataListener())
        // Called last so the intercept and bind listener are already attached when the first page
        // loads.
        mRv.recyclerBinder.initAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_anonymity)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // A null tag ends the call, and tags not listed below are ignored.
            val tag = notifyUpdateEntity.notifyTag ?: return
            when (tag) {
                "notify_create", "notify_reload" -> mRv.recyclerBinder.loadNew()
                // on resume only reload while the list is still empty
                "notify_resume" ->
                    if (!mRv.recyclerBinder.isEmpty) return
                    else mRv.recyclerBinder.loadNew()
            }
        } catch (e: Exception) {
            // Failures from the base handler or a reload are passed to handleException instead of
            // propagating.
            handleException(e)
        }
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.btn_app_topbar_right_ic1 -> startFragment(AnonymousInfoFgm())
        }
    }

    inner class ItemSetDataListener : RecyclerBinder.OnSetDataListener<JSONObject>() {

        override fun setData(position: Int, holder: ViewHolder?, item: JSONObject?, extra: JSONObject?) {
            super.setData(position, holder, item, extra)
            // Holders are reused, so listeners are reset on every bind. View mode wires the row
            // and collect icon, and any other mode wires only the send view.
            if (dataMode === DataMode.View) {
                holder?.itemView?.setOnClickListener(ChatClickListener(item))
                holder?.findView(R.id.iv_private_collect)?.setOnClickListener(CollectClickListener(item))
            } else holder?.findView(R.id.v_private_send)?.setOnClickListener(SendClickListener(item))
        }

        inner class SendClickListener(private val item: JSONObject?) : View.OnClickListener {

            override fun onClick(view: View) {
                // The row JSON goes to AnonymousSendFgm under notify_selected, then finish closes
                // this picker.
                EventBus.post(AnonymousSendFgm::class.java, "notify_selected", item)
                finish()
            }
        }

        inner class CollectClickListener(private val item: JSONObject?) : View.OnClickListener {

            override fun onClick(view: View) {
                val maker = ExecuteMaker()
                maker.putParam("consumerid", UserEntity.getLoginUserID())
                maker.putParam("private_userid", item?.optString("private_userid"))
                maker.setListener(CollectCallback(view, this@AnonymousFgm))

                // The icon's selected state stands for "already collected": unselected adds
                // through api_collect_private, selected removes through the delete endpoint. The
                // request is sent only when the dialog's listener fires.
                if (!view.isSelected) {
                    maker.setPostName(getString(R.string.api_collect_private))

                    ConfirmDialog2.create(activity,
                            "",
                            getString(R.string.str_app_text20108),
                            CancelDialogListener(maker)).showDialog()
                } else {
                    maker.setPostName(getString(R.string.api_collect_private_delete))

                    ConfirmDialog2.create(activity,
                            "",
                            getString(R.string.str_app_text20105),
                            ConfirmDialogListener(maker)).showDialog()
                }
            }

            /**
             * Reports progress through LoadingCallback bound to this fragment.
             */
            internal inner class CollectCallback(private val view: View, fragment: com.belmero.baselibrary.fragment.BaseFragment) : LoadingCallback(fragment) {

                override fun onSuccess(response: NetResponse?) {
                    super.onSuccess(response)

                    // The new flag comes from the icon state at success time. For example, an
                    // unselected icon after a successful add writes is_collect 1. put changes the
                    // row JSON in place before it is cached and the list reloads.
                    JsonCache.instance.update(null, item?.put("is_collect", if (!view.isSelected) 1 else 0))
                    mRv.recyclerBinder.loadNew()
                }
            }

            internal inner class CancelDialogListener(private val maker: ExecuteMaker) : View.OnClickListener {

                override fun onClick(view: View) {
                    maker.execute()
                }
            }

            internal inner class ConfirmDialogListener(private val maker: ExecuteMaker) : View.OnClickListener {

                override fun onClick(view: View) {
                    maker.execute()
                }
            }
        }

        inner class ChatClickListener(private val item: JSONObject?) : View.OnClickListener {

            override fun onClick(view: View) {
                // Without an anonymous nickname, the dialog opens prefilled with the real name and
                // the chat opens only after the nickname is saved. Otherwise the chat opens at
                // once unless the login state is 20.
                if (UserEntity.getLoginUserEntity().anonymousNick.isNullOrEmpty()) {
                    val dialog = InputConfirmDialog(activity)
                    dialog.titleView.text = getString(R.string.str_app_text20153)
                    dialog.titleView.visibility = View.VISIBLE
                    dialog.msgEdit.setText(UserEntity.getLoginUserEntity().name)
                    dialog.confirmButton.setOnClickListener(NickSaveListener(dialog))
                    dialog.showDialog()

                } else if (UserEntity.getLoginUser().optInt("state") != 20)
                    openChat(item?.optString("tim_identifier"))
            }

            internal inner class NickSaveListener(private val dialog: InputConfirmDialog) : View.OnClickListener {

                override fun onClick(v: View) {
                    val name = dialog.msgEdit.text.toString()
                    // A blank name shows a warning and leaves the dialog open.
                    if (SocialRequestHelper.isEmptyText(name)) {
                        showWarningRes(R.string.str_app_text20007)
                        return
                    }
                    val maker = ExecuteMaker()
                    maker.setPostName(getString(R.string.api_chat_nick))
                    // The avatar is sent as the image only when the chosen nickname equals the
                    // real name.
                    if (name == UserEntity.getLoginUserEntity().name)
                        maker.putParam("image", UserEntity.getLoginUser().optString("avatar"))
                    maker.putParam("consumerid", UserEntity.getLoginUserID())
                    maker.putParam("nickname", name)
                    maker.putParam("tim_identifier", UserEntity.getLoginUserEntity().tim_identifier)
                    maker.setListener(NickUpdateCallback(this@AnonymousFgm))
                    maker.execute()
                }

                internal inner class NickUpdateCallback(fragment: com.belmero.baselibrary.fragment.BaseFragment) : LoadingCallback(fragment) {

                    override fun onSuccess(response: NetResponse?) {
                        super.onSuccess(response)
                        // Called with true here and with false if the IM profile update fails.
                        onVisibilityChanged(true)

                        // The cache and login user are refreshed first, so the anonymous image and
                        // nick read below reflect the saved values.
                        JsonCache.instance.update(null, response?.data)
                        YApp.updateLoginUser()
                        val param = HashMap<String, Any?>().also {
                            it["Tag_Profile_IM_Image"] = UserEntity.getLoginUserEntity().anonymousImage
                            it["Tag_Profile_IM_Nick"] = UserEntity.getLoginUserEntity().anonymousNick
                        }
                        // Copies the anonymous image and nick into the IM profile using the TIM
                        // profile tag keys.
                        TIMFriendshipManager.getInstance().modifySelfProfile(param, ProfileModifyCallback())
                    }

                    internal inner class ProfileModifyCallback : TIMCallBack {

                        override fun onError(code: Int, desc: String) {
                            // On error the dialog stays open so the user can try again.
                            onVisibilityChanged(false)
                        }

                        override fun onSuccess() {
                            // Opens the chat for the row that started this flow, with the same
                            // state-20 check as the direct path, then closes the dialog.
                            if (UserEntity.getLoginUser().optInt("state") != 20)
                                openChat(item?.optString("tim_identifier"))
                            dialog.dismissDialog()
                        }
                    }
                }
            }
        }
    }

    fun openChat(chatId: String?) {
        chatId?.let {
            // No chat opens when chatId is null or the IM SDK has no logged-in user. Otherwise the
            // id is handed to C2CChatFgm through transferData.
            if (TIMManager.getInstance().loginUser.isNullOrEmpty()) return
            val fragment = C2CChatFgm()
            fragment.transferData("chatId", chatId)
            startFragment2(fragment)
        }
    }
}
