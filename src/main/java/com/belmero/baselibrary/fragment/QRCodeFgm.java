/*
 * Abstract QR scanning screen: initView places a CaptureView in the layout's container and passes
 * each decoded text and bitmap to the subclass's onScanResult. Scanning follows the lifecycle:
 * startScan in onResume, stopScan in onPause, and release in onDestroy. The left top-bar button
 * finishes the fragment.
 */
package com.belmero.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;

import com.google.zxing.Result;
import com.belmero.baselibrary.R;

import qrcode.CaptureView;

public abstract class QRCodeFgm extends BaseFragment {
    private RelativeLayout scanContainer;
    /**
     * Used as the title in initView; nothing in this class sets it beyond its empty default.
     */
    private String hintText = "";
    private CaptureView captureView;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.btn_app_topbar_left) {
                    QRCodeFgm.this.finish();
                }
            } catch (Exception e) {
                QRCodeFgm.this.handleException(e);
            }
        }
    };

    /**
     * Called from CaptureView's handleDecode; any exception it throws goes to handleException.
     */
    public abstract void onScanResult(String text, Bitmap barcode);

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_qrcode_fgm);
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        try {
            // captureView is assigned in initView. A failure here is handled, and super.onDestroy
            // still runs.
            this.captureView.release();
        } catch (Exception e) {
            handleException(e);
        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        try {
            this.captureView.stopScan();
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void onResume() {
        super.onResume();
        try {
            this.captureView.startScan();
        } catch (Exception e2) {
            handleException(e2);
        }
    }

    protected void initView() {
        super.initView();
        setTitle(hintText);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(clickListener);
        this.leftButton.setOnClickListener(clickListener);
        this.scanContainer = (RelativeLayout) findViewById(R.id.lyo_app_qrcode);
        this.captureView = new CaptureView(getActivity()) {

            @Override
            protected void handleDecode(Result result, Bitmap barcode) {
                try {
                    QRCodeFgm.this.onScanResult(result.getText(), barcode);
                } catch (Exception e) {
                    QRCodeFgm.this.handleException(e);
                }
            }
        };
        this.scanContainer.addView(this.captureView);
        // The callback is created disabled, so it does not take the back press until something
        // enables it; once enabled, it calls exitHostActivity.
        addOnBackPressedCallback(QRCodeFgm.this, new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                exitHostActivity();
            }
        });
    }
}
