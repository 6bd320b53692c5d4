/*
 * Shows a card whose front is the logged-in user's essay image, and whose back holds a recycler
 * list of users that loads lazily. Flipping the card runs two animators together: one turns the
 * front away and the other turns the back in. The first page of the list is requested only once
 * the card has been flipped and the list is still empty. Every list request carries the login
 * user's consumerid through ConsumerIdIntercept. Row taps open the user's detail page, toggle
 * attention, or open that user's message board, and all of them are ignored while the fragment is
 * busy.
 */
package com.valnefen.depression.fragment.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import app.listener.MakerListener
import com.valnefen.depression.R
import com.valnefen.depression.base.BaseFragment
import com.valnefen.depression.entity.UserEntity
import com.valnefen.depression.fragment.LeaveMsgBoardFgm
import com.valnefen.depression.fragment.UserDetailFgm
import com.valnefen.depression.util.SocialRequestHelper
import entities.NotifyUpdateEntity
import obj.ViewHolder
import org.json.JSONObject
import view.CFragment
import view.CImageView
import view.CLinearLayout
import view.CRecyclerView

class UserListFgm : BaseFragment() {
    private var flipInAnimator: AnimatorSet? = null
    /**
     * Set by the first flip and never cleared here, so the flip animation plays at most once per
     * fragment instance.
     */
    private var flipped = false
    private var flipOutAnimator: AnimatorSet? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_front)
    private var cardFrontImage: CImageView? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_diary_back)
    lateinit var cardBackLayout: CLinearLayout

    /**
     * Loads the first page only when the list holds nothing yet, so flipping again does not reload
     * rows already shown.
     */
    private fun refreshIfEmpty() {
        val recyclerBinder = recyclerView.recyclerBinder
        if (recyclerBinder.isEmpty) {
            recyclerView.recyclerBinder.loadNew()
        }
    }

    /**
     * The out animator is later aimed at the front image and the in animator at the back layout.
     * This runs at the end of initView, after the annotated views are available, because
     * cardBackLayout is lateinit.
     */
    private fun setupCardFlip() {
        flipOutAnimator =
            AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out)
                    as AnimatorSet
        flipInAnimator =
            AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in) as AnimatorSet
        val dip2Px =
            resources.displayMetrics.density * R.integer.anim_length
        // Both faces get the same camera distance, so their rotations share one perspective.
        cardFrontImage?.cameraDistance = dip2Px
        cardBackLayout.cameraDistance = dip2Px
    }

    /**
     * Both halves start together, so the front turns away while the back turns in. Whether or not
     * it animates, it then makes sure the list behind the card has data.
     */
    fun flipCard() {
        if (!flipped) {
            flipOutAnimator?.setTarget(cardFrontImage)
            flipInAnimator?.setTarget(cardBackLayout)
            flipOutAnimator?.start()
            flipInAnimator?.start()
            flipped = true
        }
        refreshIfEmpty()
    }

    override fun initView() {
        super.initView()
        hideTopBar()
        // The card front shows the image found at the logged-in user's essay_url.
        cardFrontImage?.setMappingValue(UserEntity.getLoginUser().optString("essay_url"))
        // Every request the list binder makes gets the logged-in user's consumerid added by
        // ConsumerIdIntercept.
        recyclerView.recyclerBinder.setMakerIntercept(ConsumerIdIntercept())
        recyclerView.recyclerBinder.setOnSetDataListener(object :
            RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(
                i: Int,
                holder: ViewHolder?,
                item: JSONObject,
                extra: JSONObject?
            ) {
                super.setData(i, holder, item, extra)
                // Each handler captures the item bound at this position, so a tap acts on the
                // consumerid of the row that was tapped, even after views are recycled and
                // rebound.
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isBusy()) {
                            return
                        }
                        val userDetailFgm = UserDetailFgm()
                        userDetailFgm.ownerId = item.optString("consumerid")
                        startFragment2(userDetailFgm)
                    }
                })
                holder?.findView(R.id.home_person_detail_attention)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isBusy()) {
                            return
                        }
                        SocialRequestHelper.toggleAttention(view, item, this@UserListFgm)
                    }
                })
                holder?.findView(R.id.tv_user_leave)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (isBusy()) {
                            return
                        }
                        val fragment: CFragment = LeaveMsgBoardFgm()
                        // The board is opened for the row's user: that user's consumerid is passed
                        // under the key ownerid.
                        fragment.transferData(
                            "ownerid",
                            item.optString("consumerid")
                        )
                        startFragment2(fragment)
                    }
                })
            }
        })
        setupCardFlip()
    }

    override fun onCreate(bundle: Bundle?) {
        // The layout is set before the base onCreate runs, so it is already in place when the base
        // class starts.
        setContentView(R.layout.lyo_home_user_fgm)
        super.onCreate(bundle)
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            val notifyTag = notifyUpdateEntity.notifyTag
            if (notifyTag != null) {
                when (notifyTag.hashCode()) {
                    -107220302 -> if (!notifyTag.equals("notify_create")) {
                    }
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Installed as the list binder's interceptor. After the superclass step, beforeExecute adds
     * consumerid to each outgoing request.
     */
    internal class ConsumerIdIntercept : MakerListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("consumerid", UserEntity.getLoginUserID())
        }
    }
}
