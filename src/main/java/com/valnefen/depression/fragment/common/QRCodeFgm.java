/*
 * QR scanning screen. initView builds a CaptureView in code and adds it to the container, with a
 * caption placed below it. The view's lifecycle follows the fragment's: scanning starts in
 * onResume, stops in onPause, and the camera is released in onDestroy. All three depend on
 * initView having created captureView first. The top-bar back button and the hardware back key
 * both leave the screen.
 */
package com.valnefen.depression.fragment.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.google.zxing.Result;
import com.valnefen.depression.R;
import com.valnefen.depression.base.BaseFragment;

import display.DisplayScale;

import qrcode.CaptureView;

import view.CTextView;

/**
 * 二维码扫描识别
 *
 */
public class QRCodeFgm extends BaseFragment {
    /** 摄像头容器 */
    private CaptureView captureView;
    /** 容器控件 */
    private RelativeLayout container;

    /**
     * The right text and the left button share this listener. Only the left button's id triggers
     * an action, so a click on the right text does nothing here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int id = v.getId();
                if(id == R.id.btn_app_topbar_left){
                    //如果按钮是定制的返回按钮
                    QRCodeFgm.this.finish();
                }
            }
            catch(Exception ex){
                QRCodeFgm.this.handleException(ex);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        rightTextView.setVisibility(View.VISIBLE);
        this.rightTextView.setOnClickListener(clickListener);
        this.leftButton.setOnClickListener(clickListener);
        //初始化容器控件
        this.container = (RelativeLayout) this.findViewById(R.id.lyo_app_qrcode);
        CaptureView view = new CaptureView(getActivity()) {
            @Override
            protected void handleDecode(Result result, Bitmap barcode) {
                // An exception thrown while reading the decoded result goes to handleException
                // instead of escaping the decode callback.
                try{
                    //zxing返回的是String类型
                    result.getText().toLowerCase();
                }
                catch(Exception ex){
                    QRCodeFgm.this.handleException(ex);
                }
            }
        };
        //添加到容器
        this.captureView = view;
        this.container.addView(view);
        //注释文字
        CTextView textView = new CTextView(this.getActivity());
        //尺寸百分比
        textView.getCustomAttrs().setTextSize("3.47%");
        //居中
        textView.setGravity(Gravity.CENTER);
        //创建文本框布局参数
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(-2, -2);
        //居中布局
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL, container.getId());
        //设置上边距为60%屏幕高度
        llp.setMargins(0, (int) (DisplayScale.screenHeight * 0.6), 0, 0);
        // -2 is WRAP_CONTENT for width and height. The top margin is 60% of the screen height, so
        // a 1920-pixel screen gives 1152 pixels. This places the caption in the lower part of the
        // container.
        this.container.addView(textView,llp);
        //返回监控
        this.addBackPressInterceptor(new BaseActivity.BackPressInterceptor() {
            // The back key closes the host activity rather than only this fragment, and the
            // handler then returns false.
            @Override
            public boolean handleBackPress() {
                QRCodeFgm.this.exitHostActivity();
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_qrcode_fgm);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The release call is wrapped so that a failure still lets super.onDestroy run.
        try{
            //停止识别、释放相机资源
            this.captureView.release();
        }
        catch(Exception ex){
            this.handleException(ex);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // onPause and onResume call super first, then stop or start scanning. This pairs each
        // resume with a start and each pause with a stop.
        super.onPause();
        //停止识别
        try{
            this.captureView.stopScan();
        }
        catch(Exception ex){
            this.handleException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //启动识别
        try{
            this.captureView.startScan();
        }
        catch(Exception ex){
            this.handleException(ex);
        }
    }
}
