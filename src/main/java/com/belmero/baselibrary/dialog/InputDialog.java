/*
 * Popup with a title, a single text field and confirm/cancel buttons, for use inside a CFragment.
 * The constructor registers the field with the fragment for automatic closing. showWithAnimation
 * focuses the field and forces the soft keyboard open. onDismiss asks the fragment to close the
 * keyboard, then plays an exit animation and calls dismiss() when it ends. Callers wire up the
 * confirm action and read the text through the getters.
 */
package com.belmero.baselibrary.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import base.BasePopup;

import com.belmero.baselibrary.R;

import view.CButton;
import view.CEditText;
import view.CFragment;
import view.CLinearLayout;
import view.CTextView;

public class InputDialog extends BasePopup{
	private CEditText inputText;
	private CButton confirmButton, cancelButton;
	private CFragment fragment;
	private CTextView titleText;
	/**
	 * Field initializers run after the BasePopup constructor returns, so the dia_input layout is
	 * already in place when this lookup runs.
	 */
	private CLinearLayout contentLayout = (CLinearLayout) findViewById2(R.id.lyo_dialog_content);
	public InputDialog(CFragment fragment) {
		super(fragment.getActivity(), R.layout.dia_input);
		contentLayout.getCustomAttrs().initDialogContent();
		titleText = (CTextView) findViewById2(R.id.tv_dialog_title);
		inputText = (CEditText) findViewById2(R.id.et_dialog_input);
		cancelButton = (CButton) findViewById2(R.id.btn_app_cancel);
		cancelButton.setOnClickListener(backgroundClickListener);
		confirmButton = (CButton) findViewById2(R.id.btn_app_confirm);
		confirmButton.setOnClickListener(backgroundClickListener);
		popupView.setOnClickListener(backgroundClickListener);
		// The EditText is handed to the fragment's auto-close list so the fragment can close the
		// keyboard for it.
		fragment.addAutoCloseEditText(inputText);
		this.fragment = fragment;
	}
	@Override
	public void onDismiss() {
		super.onDismiss();
		// The keyboard is closed before the exit animation starts, so it does not stay up over the
		// closing popup.
		if(fragment != null) fragment.closeSoftInput();
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		contentLayout.startAnimation(animation);
	}
	public CButton getConfirmButton() {
		return confirmButton;
	}
	public CEditText getInputText() {
		return inputText;
	}
	public CTextView getTitleText() {
		return titleText;
	}
	public void showWithAnimation() {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_dialog_in);
		contentLayout.startAnimation(animation);
		// Focus is requested before the keyboard is toggled, so the input goes to this field.
		inputText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the popup is not yet visible; onDismiss is
		// where it gets closed again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		super.show();
	}
}
