/*
 * Confirmation popup with a message, a confirm button and a cancel button, built on BasePopup from
 * the dia_confirm layout. The constructor looks up the views and points both buttons and the popup
 * background at the shared backgroundClickListener. The static show helper can replace the confirm
 * handler. showWithAnimation plays an entry animation on the content panel while showing the
 * popup, and onDismiss plays an exit animation before the real dismiss() runs.
 */
package com.belmero.baselibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import base.BasePopup;

import com.belmero.baselibrary.R;
import com.belmero.baselibrary.theme.AppColors;

import view.CButton;
import view.CLinearLayout;
import view.CTextView;

public class ConfirmDialog2 extends BasePopup  {
	
	public CTextView messageText;
	protected CLinearLayout contentLayout;
	public CButton confirmButton,cancelButton;
	
	public ConfirmDialog2(Activity activity) {
		super(activity, R.layout.dia_confirm);
		contentLayout = (CLinearLayout) findViewById2(R.id.lyo_dialog_content);
		contentLayout.getCustomAttrs().initDialogContent();
		
		messageText = (CTextView) findViewById2(R.id.tv_dialog_msg);
		cancelButton = (CButton) findViewById2(R.id.btn_app_cancel);
		cancelButton.setOnClickListener(backgroundClickListener);
		confirmButton = (CButton) findViewById2(R.id.btn_app_confirm);
		confirmButton.setOnClickListener(backgroundClickListener);
		confirmButton.setBackgroundColor(AppColors.themeColor);
		popupView.setOnClickListener(backgroundClickListener);
	}
	
	/**
	 * Only sets up the dialog and returns it; nothing here displays it, so the caller still has to
	 * show it.
	 */
	public static ConfirmDialog2 show(Activity activity,String msg,  View.OnClickListener confirmClick) {
		ConfirmDialog2 dia = new ConfirmDialog2(activity);
		dia.messageText.setText(msg);
		// With a null listener the confirm button keeps the backgroundClickListener set in the
		// constructor.
		if (confirmClick != null)
			dia.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmClick.onClick(v);
					// Dismissal happens after the caller's handler, and it goes through the
					// animated onDismiss rather than dismiss().
					dia.onDismiss();
				}
			});
		return dia;
	}
	
	
	@Override
	public void onDismiss() {
		super.onDismiss();
		// The exit animation runs on contentLayout, and dismiss() is deferred to onAnimationEnd so
		// the panel finishes animating before the popup closes.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		contentLayout.startAnimation(animation);
	}
	 
	public void showWithAnimation() {
		// The entry animation starts on the content panel just before super.show() makes the popup
		// visible.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_in);
		contentLayout.startAnimation(animation);
		super.show();
	}
}
