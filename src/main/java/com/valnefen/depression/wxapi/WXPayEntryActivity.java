/*
 * Receives WeChat payment results. Both the launching intent and any later intent are handed to
 * the shared API object, which calls back onResp. A successful pay response posts a notify_pay
 * event to RewardDialog and GuideFragment, and a common error shows a payment-failed toast. The
 * activity finishes after every response.
 */
package com.valnefen.depression.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valnefen.depression.dialog.RewardDialog;
import com.valnefen.depression.fragment.GuideFragment;
import com.soltetia.WxApiHolder;

import event.bus.EventBus;

import utils.ToastUtils;

/**
 * 支付结果页面
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHolder.api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarding here as well covers results delivered while this activity instance already
        // exists.
        WxApiHolder.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "onPayFinish, errCode = " + resp.errCode;
        // Responses of other types and other error codes close the activity with no message.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.post(RewardDialog.class, "notify_pay");
                EventBus.post(GuideFragment.class, "notify_pay");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                ToastUtils.showLongSuccess("支付失败");
            }
        }
        finish();
    }
}
