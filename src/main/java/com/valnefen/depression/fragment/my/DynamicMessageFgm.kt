/*
 * Shows a paged list of the logged-in user's messages, where tapping a row opens a screen chosen
 * by the row's numeric "type" and then reports the message as read to the server. The trash icon
 * in the top bar opens a pop menu of three batch actions, each confirmed by a dialog, posted to an
 * API and followed by a list reload. A long press deletes one message by briefly adding its id to
 * selectedIds and reusing deleteSelected. Row binding reads deleteState and selectedIds, so in
 * Selecting state rows show a select mark and taps toggle selection instead of opening anything.
 */
package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import app.listener.MakerListener
import app.request.SimpleCallback
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.entity.FieldInterceptor
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.LeaveMsgBoardFgm
import com.valnefen.depression.fragment.SecretDetailFgm
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.fragment.home.NewDiaryDetailFgm
import com.valnefen.depression.fragment.recommend.RecommendDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import com.valnefen.depression.util.toJSONArray
import data.JsonCache
import entities.NotifyUpdateEntity
import net.NetResponse
import obj.ViewHolder
import org.json.JSONObject
import utils.ViewUtil
import view.CFragment
import view.CRecyclerView
import view.helper.PopMenuHelper

class DynamicMessageFgm : BaseFragment() {

    //会话列表控件
    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView

    /**
     * Holds the "msgid" strings of rows marked for deletion; deleteSelected sends all of them and
     * clears the list only after the server reports success.
     */
    val selectedIds = ArrayList<String>()
    /**
     * Decides how rows bind and react: None opens detail screens, Selecting shows the select mark
     * and toggles ids in selectedIds.
     */
    var deleteState = DeleteState.None


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_lv_base2)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        // Title and the binder's unique value both come from data handed to this fragment through
        // getDataString.
        this.setTitle(getDataString("title"))
        mBtnRightIc1.setImageResource(R.drawable.icon_trash)
        mBtnRightIc1.visibility = View.VISIBLE
        mBtnRightIc1.setOnClickListener(clickListener)

        recyclerView.convertViewId = R.layout.cell_msg
        // Rows are requested in pages of 20.
        recyclerView.pageSize = 20
        recyclerView.recyclerBinder.unique = getDataString("unique")
        // Runs before each request the binder makes, adding the logged-in user's id as
        // "consumerid" so only that user's messages are listed.
        recyclerView.recyclerBinder.setMakerIntercept(object : MakerListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("consumerid", UserEntity.getLoginUserID())
            }
        })
        recyclerView.recyclerBinder.setConnectCallback(LoadingCallback(this))
        recyclerView.recyclerBinder.emptyMessage = getString(R.string.str_app_text20183)
        // Called for each bound row; item is the row's JSON, and obj is the value later passed to
        // notifyItemChanged to redraw that row.
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, holder: ViewHolder?, item: JSONObject, obj: JSONObject?) {
                super.setData(position, holder, item, obj)

                //设置选择状态
                if (deleteState == DeleteState.Selecting) {
                    holder?.findView(R.id.iv_msg_select)?.visibility = View.VISIBLE
                    // The row's selected look is rebuilt from selectedIds on every bind, so it
                    // stays correct after the list scrolls or reloads.
                    holder?.itemView?.isSelected = selectedIds.contains(item.optString("msgid"))
                } else {
                    holder?.findView(R.id.iv_msg_select)?.visibility = View.GONE

                    // The avatar click is only bound outside Selecting state; it opens the user's
                    // own detail screen when FieldInterceptor says they own the message, otherwise
                    // UserDetailFgm for the sender.
                    holder?.findView(R.id.user_ig)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            //已被选择时不响应
                            if (view.isSelected) {
                                return
                            }
                            //如果正在忙，那么没有反应
                            if (isBusy()) {
                                return
                            }
                            //如果是拥有者用户
                            if (FieldInterceptor.isOwner(item.optString("consumerid"))) {
                                startFragment2(MineUserDetailFgm())
                            } else {
                                val userDetailFgm = UserDetailFgm()
                                userDetailFgm.ownerId = item.optString("consumerid")
                                startFragment2(userDetailFgm)
                            }
                        }
                    })
                }

                //设置点击监听
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        //如果正在忙，那么没有反应
                        if (isBusy()) {
                            return
                        }
                        //如果是删除状态
                        if (deleteState == DeleteState.Selecting) {
                            // The view's selected flag decides add or remove, then the flag is
                            // flipped so the list and the row's look stay in step.
                            if (view.isSelected) {
                                selectedIds.remove(item.optString("msgid"))
                            } else {
                                selectedIds.add(item.optString("msgid"))
                            }
                            view.isSelected = !view.isSelected
                        } else {
                            // Types not listed here do nothing on tap.
                            when (item.optInt("type")) {
                                // System messages open with the whole row and are marked read by
                                // "msgid" through their own API, not through onItemRead.
                                0 -> { //系统消息
                                    val systemMsgFgm = SystemMsgFgm()
                                    systemMsgFgm.transferData("message", item)
                                    startFragment(systemMsgFgm)
                                    val maker = ExecuteMaker()
                                    maker.setPostName(getString(R.string.api_sys_msg_read))
                                    maker.putParam("msgid", item.optString("msgid"))
                                    maker.setListener(object : SimpleCallback() {
                                        override fun onSuccess(response: NetResponse?) {
                                            super.onSuccess(response)
                                            //更新缓存中的状态
                                            JsonCache.instance.update(null, item.put("state", 100))
                                            recyclerView.recyclerBinder.notifyItemChanged(obj)
                                        }
                                    })
                                    maker.execute()

                                }

                                // Opens the leave-message board of the user in "target", in reply
                                // mode.
                                60, 61 -> {
                                    //跳转到留言板对话
                                    val leaveMsgBoardFgm = LeaveMsgBoardFgm()
                                    leaveMsgBoardFgm.transferData("ownerid", item.optString("target"))
                                    leaveMsgBoardFgm.transferData("isreply", true)
                                    startFragment(leaveMsgBoardFgm)
                                    onItemRead(item, obj)
                                    return
                                }

                                // Opens the private thread with the sender as "toid" and the
                                // logged-in user as "fromid".
                                70, 71 -> {
                                    val receiveToPraFgmV5 = ReceiveToPrivateFgmV5()
                                    receiveToPraFgmV5.transferData("toid", item.optString("consumerid"))
                                    receiveToPraFgmV5.transferData("fromid", UserEntity.getLoginUserID())
                                    startFragment(receiveToPraFgmV5)
                                    onItemRead(item, obj)

                                    return
                                }

                                // The post is loaded first; the detail screen opens and the
                                // message is marked read only if that load succeeds.
                                10, 20 -> {
                                    //查看帖子详情
                                    SocialRequestHelper.loadEssayDetail(item.optString("target"), object : LoadingCallback(this@DynamicMessageFgm) {
                                        override fun onSuccess(response: NetResponse?) {
                                            super.onSuccess(response)
                                            //跳转到帖子详情
                                            val cFragment: CFragment = if (item.optInt("type") == 10) NewDiaryDetailFgm() else RecommendDetailFgm()
                                            cFragment.transferData("diary", JsonCache.instance.getByPath(null, response?.data))
                                            startFragment(cFragment)
                                            onItemRead(item, obj)
                                        }
                                    })

                                    return
                                }

                                80 //私聊
                                -> {
                                    // Opens a chat with the message's sender.
                                    val communicationFgm = CommunicationFgm()
                                    communicationFgm.transferData("toid", item.optString("consumerid"))
                                    startFragment(communicationFgm)
                                    onItemRead(item, obj)

                                    return
                                }


                                90 //树洞评论
                                -> {
                                    val secretDetailFgm = SecretDetailFgm()
                                    try {
                                        // Here "target" is itself JSON text holding "replyid" and
                                        // "secretid"; if it does not parse, the stack trace is
                                        // printed and nothing opens or is marked read.
                                        val target = JSONObject(item.optString("target"))
                                        secretDetailFgm.replyId = (target.optString("replyid"))
                                        secretDetailFgm.transferData("secretid", target.optString("secretid"))
                                        startFragment(secretDetailFgm)
                                        onItemRead(item, obj)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    return
                                }
                            }
                        }
                    }
                })

                // Returning true consumes the long press so the normal click does not also fire.
                holder?.itemView?.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        //删除此消息
                        ConfirmDialog2.create(activity, "", getString(R.string.str_app_text20076), object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val msgId = item.optString("msgid")
                                // added is true only when the id was not already selected; for
                                // example with selectedIds [a], a long press on b sends [a, b] and
                                // then removes b, while a long press on a sends [a] and leaves a
                                // selected.
                                val added = !selectedIds.contains(msgId) && selectedIds.add(msgId)
                                deleteSelected()
                                if (added) {
                                    selectedIds.remove(msgId)
                                }
                            }
                        }).show()
                        return true
                    }
                })
            }
        })
    }


    /**
     * 删除已选择的消息
     */
    private fun deleteSelected() {
        //如果正在忙，那么没有反应
        if (isBusy()) {
            return
        }
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_sys_msg_delete))
        // Every selected id is sent at once as a JSON array under "msgid".
        maker.putParam("msgid", selectedIds.toJSONArray())
        maker.setListener(object : SimpleCallback() {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)

                //删除成功，那么清空数组
                selectedIds.clear()
                //重新获取新列表
                recyclerView.recyclerBinder.loadNew()

                //状态变为正常
                deleteState = DeleteState.None
            }
        })
        maker.execute()
    }

    /**
     * 批量操作
     */
    private fun batchOperate(api: String) {
        val maker = ExecuteMaker()
        maker.setPostName(api)
        maker.putParam("ownerid", UserEntity.getLoginUserID())
        maker.putParam("type", getDataString("type"))
        maker.setListener(object : LoadingCallback(this) {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)

                showWarningRes(R.string.str_app_operate_success)
                //重新获取新列表
                recyclerView.recyclerBinder.loadNew()
            }
        })
        maker.execute()
    }

    /**
     * 将单条消息标记为已读
     */
    private fun onItemRead(msg: JSONObject, item: JSONObject?) {
        val maker = ExecuteMaker()
        maker.setPostName(getString(R.string.api_msg_read))
        maker.putParam("target", msg.optString("target"))
        maker.putParam("ownerid", UserEntity.getLoginUserID())
        maker.setListener(object : SimpleCallback() {
            override fun onSuccess(response: NetResponse?) {
                super.onSuccess(response)
                //更新缓存中的状态
                JsonCache.instance.update(null, msg.put("state", 100))
                recyclerView.recyclerBinder.notifyItemChanged(item)
            }
        })
        maker.execute()
    }

    /**
     * Each of the three entries dismisses the menu and asks for confirmation before running its
     * batch API: mark all read, delete read, delete all.
     */
    private fun showPopMenu(v: View) {
        val view = ViewUtil.inflate(R.layout.pop_msg, null)
        val popMenu = PopMenuHelper(view)

        view.findViewById<View>(R.id.tv_msg_read).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popMenu.dismiss()
                ConfirmDialog2.create(activity, "", getString(R.string.str_app_text20184), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        batchOperate(getString(R.string.api_msg_read_all))
                    }
                }).show()
            }
        })

        view.findViewById<View>(R.id.tv_msg_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popMenu.dismiss()
                ConfirmDialog2.create(activity, "", getString(R.string.str_app_text20185), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        batchOperate(getString(R.string.api_msg_delete_all_read))
                    }
                }).show()
            }
        })


        view.findViewById<View>(R.id.tv_msg_delete_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popMenu.dismiss()
                ConfirmDialog2.create(activity, "", getString(R.string.str_app_text20186), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        batchOperate(getString(R.string.api_msg_delete_all))
                    }
                }).show()
            }
        })

        // The menu drops down anchored to the tapped top-bar button.
        popMenu.showAsDropDown(v)
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        try {
            // Only the top bar's right icon reacts here; any exception goes to handleException.
            if (view?.id == R.id.btn_app_topbar_right_ic1) {
                showPopMenu(view)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)

            val notifyTag = notifyUpdateEntity.notifyTag

            // A "notify_create" update reloads the list; other tags get only the base class
            // handling.
            when (notifyTag) {
                "notify_create" -> recyclerView.recyclerBinder.loadNew()

            }

        } catch (e: Exception) {
            handleException(e)
        }
    }

    enum class DeleteState {
        None,
        Selecting
    }
}
