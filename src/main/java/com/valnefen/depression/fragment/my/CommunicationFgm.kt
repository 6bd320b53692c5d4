package com.valnefen.depression.fragment.my

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import annotations.ViewAnnotation

import app.listener.MakerListener

import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker

import com.valnefen.depression.R
import com.valnefen.depression.YApp
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.callback.LoadingCallback
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.dialog.InputConfirmDialog
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.util.SocialRequestHelper

import bind.convert.Convert
import bind.convert.DateUtils

import data.JsonCache

import entities.NotifyUpdateEntity

import app.host.BindAttrsHolder

import net.NetResponse

import event.bus.EventBus

import obj.CApplication
import obj.ViewHolder

import org.json.JSONObject

import utils.ViewUtil

import view.CEditText
import view.CRecyclerView
import view.CTextView
import view.helper.PopMenuHelper

class CommunicationFgm : BaseFragment()
{
	@ViewAnnotation.FindAnnotation(id = R.id.lv_app)
	var recyclerView: CRecyclerView? = null

	@ViewAnnotation.FindAnnotation(id = R.id.tv_input_finish, click = true)
	var finishButton: CTextView? = null

	@ViewAnnotation.FindAnnotation(id = R.id.et_private_input)
	var privateInput: CEditText? = null

	var item: JSONObject? = null

	override fun onCreate(savedInstanceState: Bundle?)
	{
		setContentView(R.layout.lyo_receive)
		super.onCreate(savedInstanceState)
	}

	override fun initView()
	{
		super.initView()

		setTitle(getString(R.string.str_app_text20005))

		rightIconView1.setImageResource(R.drawable.b4_more_3x)
		rightIconView1.visibility = View.VISIBLE
		rightIconView1.setOnClickListener(clickListener)

		recyclerView?.recyclerBinder?.setUnique(getString(R.string.api_private_communication_list))

		recyclerView?.recyclerBinder?.setMakerIntercept(object : MakerListener()
		{
			override fun beforeExecute(maker: ExecuteMaker)
			{
				super.beforeExecute(maker)

				if (!TextUtils.isEmpty(getDataString("toid")))
				{
					maker.putParam("toid", getDataString("toid"))
				}

				maker.putParam("fromid", UserEntity.getLoginUserID())
			}
		})

		recyclerView?.recyclerBinder?.emptyMessage = "无更多消息"

		recyclerView?.recyclerBinder?.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>()
		{
			override fun setData(p: Int, h: ViewHolder?, d: JSONObject, t: JSONObject?)
			{
				super.setData(p, h, d, t)

				if (p == 0)
				{
					item = d
				}
			}
		})

		privateInput?.addTextChangedListener(object : TextWatcher
		{
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
			{

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
			{

			}

			override fun afterTextChanged(s: Editable?)
			{
				finishButton?.isEnabled = !TextUtils.isEmpty(privateInput?.text)
			}
		})
	}

	private fun showSessionMenu(view: View?)
	{
		val popView = ViewUtil.inflate(R.layout.pop_private, null)

		val popMenu = PopMenuHelper(popView)

		popView.findViewById<View>(R.id.tv_session_accept).setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View)
			{
				popMenu.dismiss()

				val maker = ExecuteMaker()

				maker.putParam("consumerid", UserEntity.getLoginUserID())

				maker.putParam("private_userid", contentData.optJSONObject("private")?.optString("private_userid"))

				maker.putParam("toid", contentData.optJSONObject("private")?.optString("consumerid"))

				maker.listener = object : LoadingCallback(this@CommunicationFgm)
				{
					override fun onSuccess(response: NetResponse?)
					{
						super.onSuccess(response)

						showWarningRes(R.string.str_app_operate_success)
					}
				}

				if (v.isSelected)
				{
					maker.setPostName(getString(R.string.api_refuse_private_delete))

					maker.execute()
				}
				else
				{
					maker.setPostName(getString(R.string.api_refuse_private))

					ConfirmDialog2.create(activity, "", getString(R.string.str_app_text20104), AcceptConfirmListener(maker)).animateIn()
				}
			}
		})

		popView.findViewById<View>(R.id.tv_session_black).setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View)
			{
				popMenu.dismiss()

				val maker = ExecuteMaker()

				maker.putParam("consumerid", UserEntity.getLoginUserID())

				maker.putParam("toid", contentData.optJSONObject("private")?.optString("consumerid"))

				maker.putParam("private_userid", contentData.optJSONObject("private")?.optString("private_userid"))

				maker.listener = object : LoadingCallback(this@CommunicationFgm)
				{
					override fun onSuccess(response: NetResponse?)
					{
						super.onSuccess(response)

						showWarningRes(R.string.str_app_operate_success)

						EventBus.post(MineUserDetailFgm::class.java, "notify_reload")
					}
				}

				maker.setPostName(getString(R.string.api_refuse_private_v5))

				ConfirmDialog2.create(activity, getString(R.string.str_app_20639), "注意！此操作会清空来往记录", BlackConfirmListener(maker)).animateIn()
			}
		})

		val deleteView = popView.findViewById<View>(R.id.tv_session_delete)

		deleteView.setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View)
			{
				popMenu.dismiss()

				ConfirmDialog2.create(activity, getString(R.string.str_app_text20179), "退出后不再接收格友秘密交换", object : View.OnClickListener
				{
					override fun onClick(v: View)
					{
						val maker = ExecuteMaker()

						maker.setPostName(getString(R.string.api_private_update))

						maker.putParam("consumerid", UserEntity.getLoginUserID())

						maker.putParam("receive", false)

						maker.listener = object : LoadingCallback(this@CommunicationFgm)
						{
							override fun onSuccess(response: NetResponse?)
							{
								super.onSuccess(response)

								JsonCache.instance.update(null, response?.data)

								YApp.hasUserData()
							}
						}

						maker.execute()
					}
				}).animateIn()
			}
		})

		val setView = popView.findViewById<CTextView>(R.id.tv_session_set)

		if (setView != null)
		{
			setView.setOnClickListener(object : View.OnClickListener
			{
				override fun onClick(v: View)
				{
					popMenu.dismiss()

					val inputDialog = InputConfirmDialog(activity)

					inputDialog.titleView.text = setView.text
					inputDialog.titleView.visibility = View.VISIBLE
					inputDialog.msgEdit.hint = getString(R.string.str_app_text20180)
					inputDialog.msgEdit.inputType = InputType.TYPE_CLASS_NUMBER

					inputDialog.confirmButton.setOnClickListener(object : View.OnClickListener
					{
						override fun onClick(v: View)
						{
							val setTimes = inputDialog.msgEdit.text.toString()

							val maker = ExecuteMaker()

							maker.setPostName(getString(R.string.api_private_update))

							maker.putParam("consumerid", UserEntity.getLoginUserID())

							maker.putParam("private_times", setTimes)

							maker.listener = object : LoadingCallback(this@CommunicationFgm)
							{
								override fun onSuccess(response: NetResponse?)
								{
									super.onSuccess(response)

									JsonCache.instance.update(null, response?.data)

									YApp.hasUserData()

									showWarningRes(R.string.str_app_operate_success)

									inputDialog.dismiss()
								}
							}

							val settimes = Convert.toIntegerOr(setTimes, 0)

							if (settimes == null || settimes != 0)
							{
								maker.execute()
							}
							else
							{
								showSuccessRes(R.string.str_app_text20180)
							}
						}
					})

					inputDialog.animateIn()
				}
			})
		}

		popView.findViewById<View>(R.id.tv_session_add).setOnClickListener(object : View.OnClickListener
		{
			override fun onClick(v: View)
			{
				popMenu.dismiss()

				SocialRequestHelper.toggleCollectWithPrompt(v, contentData.optJSONObject("private"), this@CommunicationFgm)
			}
		})

		var privateUserId: String? = null

		if (item != null)
		{
			privateUserId = item?.optString("toid")

			privateUserId = item?.optString(if (privateUserId == UserEntity.getLoginUserID()) "from_private_userid" else "private_userid")
		}

		SocialRequestHelper.loadPrivateUserInfo("", privateUserId, object : LoadingCallback(this)
		{
			override fun onSuccess(response: NetResponse?)
			{
				super.onSuccess(response)

				(popView as BindAttrsHolder).bindAttrs.applyData(response?.data)

				if (setView != null)
				{
					setView.setMappingValue(UserEntity.getLoginUserEntity().getAnonymousJson().optString("private_times"))
				}

				deleteView.visibility = if (UserEntity.getLoginUserEntity().getAnonymousJson().optBoolean("receive")) View.VISIBLE else View.GONE

				saveData("private", JsonCache.instance.getByPath(null, response?.data))

				popMenu.showAsDropDown(view)

				CApplication.scheduleWithDelay(object : Runnable
				{
					override fun run()
					{
						runOnUiThread(object : Runnable
						{
							override fun run()
							{
								popMenu.dismiss()
							}
						})
					}
				}, 5)
			}
		})
	}

	override fun onNotifyUpdate(updateEntity: NotifyUpdateEntity)
	{
		try
		{
			super.onNotifyUpdate(updateEntity)

			when (updateEntity.notifyTag)
			{
				"notify_create" ->
				{
					recyclerView?.recyclerBinder?.loadNew()
				}
			}
		}
		catch (ex: Exception)
		{
			handleException(ex)
		}

	}

	override fun onViewClick(v: View?)
	{
		super.onViewClick(v)
		try
		{
			val id = v?.id

			if (id != null)
			{
				when (id)
				{
					R.id.btn_app_topbar_right_ic1 ->
					{
						if (isBusy())
						{
							return
						}

						showSessionMenu(v)
					}
					R.id.tv_input_finish ->
					{
						if (isBusy())
						{
							return
						}

						if (privateInput?.text?.toString().isNullOrEmpty())
						{
							showSuccessRes(R.string.str_app_text20097)

							return
						}

						val content = privateInput?.text.toString()

						val maker = ExecuteMaker()

						maker.setPostName(if (TextUtils.isEmpty(getDataString("toid"))) getString(R.string.api_private_send_one) else getString(R.string.api_private_send_one_r))

						maker.putParam("toid", getDataString("toid"))

						maker.putParam("fromid", UserEntity.getLoginUserID())

						maker.putParam("content", content)

						maker.listener = object : LoadingCallback(this)
						{
							override fun onSuccess(response: NetResponse?)
							{
								super.onSuccess(response)

								privateInput?.setText("")

								recyclerView?.recyclerBinder?.addItem(0, createPrivateMessage(content, contentData.optString("toid"), response?.result, if (item?.optString("toid") == UserEntity.getLoginUserID()) item?.optString("from_name") else item?.optString("to_name")))
							}
						}

						maker.execute()
					}
				}
			}
		}
		catch (ex: Exception)
		{
			handleException(ex)
		}
	}

	private fun createPrivateMessage(content: String, toId: String?, privateId: String?, toName: String?): JSONObject
	{
		val nowString = DateUtils.nowString()

		val userEntity = UserEntity.getLoginUserEntity()

		val json = """{
    "toid": ${JSONObject.quote("$toId")},
    "crtime": ${JSONObject.quote("$nowString")},
    "privateid": ${JSONObject.quote("$privateId")},
    "to_name": ${JSONObject.quote("$toName")},
    "pk": "privateid",
    "state": 0,
    "from_name": ${JSONObject.quote("${userEntity.getAnonymousNick()}")},
    "fromid": ${JSONObject.quote("${UserEntity.getLoginUserID()}")},
    "content": ${JSONObject.quote(content)}
}"""

		return JSONObject(json)
	}
}
