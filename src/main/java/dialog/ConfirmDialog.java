/*
 * Centered confirmation dialog built on the dia_core_confirm layout. The constructor looks up the
 * title, message, cancel and confirm views and makes both buttons dismiss the dialog. newInstance
 * fills in the texts and can swap in a different confirm handler. onStart calls disableDismiss
 * after the base start.
 */
package dialog;

import android.text.TextUtils;
import android.view.View;

import base.BaseCenterDialogFgm;

import com.belmero.clibrary.R;

import view.CLinearLayout;
import view.CTextView;

/**
 * 通用的中间弹出
 */


public class ConfirmDialog extends BaseCenterDialogFgm {
    public CTextView msgView, titleView, cancelView, confirmView;
    protected CLinearLayout contentLayout;

    public static ConfirmDialog newInstance(String title, String msg, View.OnClickListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.titleView.setText(title);
        // A null or empty message hides the message view, but its text is still set on the next
        // line.
        if (TextUtils.isEmpty(msg)) {
            confirmDialog.msgView.setVisibility(View.GONE);
        }
        confirmDialog.msgView.setText(msg);
        // A non-null listener replaces the default handler, so the confirm button no longer calls
        // dismiss by itself; a null listener keeps the default.
        if (listener != null)
            confirmDialog.confirmView.setOnClickListener(listener);
        return confirmDialog;
    }

    public ConfirmDialog() {
        contentLayout = (CLinearLayout) findViewById(R.id.lyo_dialog_content);
        contentLayout.getCustomAttrs().applyAndRefresh();
        msgView = (CTextView) findViewById(R.id.tv_dialog_msg);
        titleView = (CTextView) findViewById(R.id.tv_dialog_title);
        cancelView = (CTextView) findViewById(R.id.btn_app_cancel);
        cancelView.setOnClickListener((v) -> onButtonClick(v));
        confirmView = (CTextView) findViewById(R.id.btn_app_confirm);
        confirmView.setOnClickListener((v) -> onButtonClick(v));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dia_core_confirm;
    }

    private void onButtonClick(View v) {
        this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        disableDismiss();
    }
}
