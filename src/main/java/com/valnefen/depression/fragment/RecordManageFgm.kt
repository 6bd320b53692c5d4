/*
 * Switches between a daily recording screen and a monthly screen with two tab labels. Both child
 * fragments live in one container and are hidden or shown rather than replaced. initView creates
 * both children, selects the day label and shows the recording screen. A tab click clears both
 * labels, selects the tapped one and switches; the month tab also posts a refresh event. finish
 * checks for unsaved input: if the recording screen has a pending record with any of its seven
 * mood ratings above zero, a dialog lets the user save before leaving or discard and leave.
 */
package com.valnefen.depression.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import annotations.ViewAnnotation
import bind.convert.Convert
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.dialog.ConfirmDialog2
import com.valnefen.depression.fragment.my.NewMyRecordingFgm
import com.valnefen.depression.fragment.my.NewRecordMonthFgm
import entities.NotifyUpdateEntity
import event.bus.EventBus
import view.CTextView

class RecordManageFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.tv_record_day, click = true)
    lateinit var dayTextView: CTextView
    @ViewAnnotation.FindAnnotation(id = R.id.tv_record_month, click = true)
    lateinit var monthTextView: CTextView
    private var recordingFgm: NewMyRecordingFgm? = null
    private var monthFgm: NewRecordMonthFgm? = null
    /**
     * The child that is visible now; switchFragment compares against it to skip repeat switches
     * and hides it before showing another.
     */
    private var currentFragment: Fragment? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.lyo_record)
        super.onCreate(savedInstanceState)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun resetTabSelection() {
        // 重置标签状态
        dayTextView.isSelected = false
        monthTextView.isSelected = false
    }

    private fun switchFragment(fragment: Fragment) {
        // Selecting the tab that is already shown builds no transaction.
        if (currentFragment == fragment) return

        val transaction = fragmentManager?.beginTransaction()
        // On the first switch to a child it is added, tagged with its class name, and the current
        // one is hidden. Later switches only hide and show. For example, day to month the first
        // time hides recording and adds month, and month back to day hides month and shows
        // recording.
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                transaction?.hide(currentFragment!!)
            }
            transaction?.add(R.id.vp_app, fragment, fragment::class.java.name)
        } else {
            currentFragment?.let { transaction?.hide(it) }
            transaction?.show(fragment)
        }
        currentFragment = fragment
        transaction?.commit()
    }

    override fun initView() {
        super.initView()
        recordingFgm = NewMyRecordingFgm(this)
        monthFgm = NewRecordMonthFgm(this)
        dayTextView.isSelected = true
        switchFragment(recordingFgm!!)
        // The callback is created disabled, so the dispatcher skips it until it is enabled; once
        // enabled, back presses go through this class's finish check.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun finish() {
        // The double-bang requires initView to have created recordingFgm before finish is called.
        val isRecordingPending = recordingFgm!!.hasPendingRecord()
        if (isRecordingPending) {
            // A null rating counts as 0f. For example, if every bar is 0 except moodBar3 at 2.5,
            // the dialog is shown; if all are 0, the screen closes with no prompt.
            if (Convert.toFloatOr(
                    recordingFgm?.moodBar1?.rating,
                    0f
                ) > 0 || Convert.toFloatOr(recordingFgm?.moodBar2?.rating, 0f) > 0 ||
                Convert.toFloatOr(recordingFgm?.moodBar3?.rating, 0f) > 0 || Convert.toFloatOr(
                    recordingFgm?.moodBar4?.rating,
                    0f
                ) > 0 ||
                Convert.toFloatOr(recordingFgm?.moodBar5?.rating, 0f) > 0 || Convert.toFloatOr(
                    recordingFgm?.moodBar6?.rating,
                    0f
                ) > 0 ||
                Convert.toFloatOr(recordingFgm?.moodBar7?.rating, 0f) > 0
            ) {
                val dialog = ConfirmDialog2.create(
                    activity,
                    "",
                    getString(R.string.str_app_text20040),
                    object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Confirm marks the recording screen to finish once it saves, then
                            // fires the top bar's right text view click.
                            recordingFgm?.setFinishOnSave(true)
                            rightTextView.performClick()
                        }
                    })
                dialog.cancelButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        dialog.dismissDialog()
                        // Calls the base finish directly, because calling this override again
                        // would rerun the pending check and reopen the dialog.
                        super@RecordManageFgm.finish()
                    }
                })
                dialog.showDialog()
            } else {
                super.finish()
            }
        } else {
            super.finish()
        }
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.tv_record_day -> {
                resetTabSelection()
                v.isSelected = true
                switchFragment(recordingFgm!!)
            }
            R.id.tv_record_month -> {
                resetTabSelection()
                v.isSelected = true
                switchFragment(monthFgm!!)
                // Posted on every tap of the month tab, including when it is already shown,
                // telling NewRecordMonthFgm to refresh.
                EventBus.post(NewRecordMonthFgm::class.java, "notify_refresh_on_resume")
            }
        }
    }
}
