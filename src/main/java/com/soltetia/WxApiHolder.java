package com.soltetia;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import obj.CApplication;

import org.json.JSONObject;

import utils.ToastUtils;

/**
 * The WeChat API object. WeChat reports the payment's result to wxapi.WXPayEntryActivity.
 */
public class WxApiHolder {
    public static final IWXAPI api = WXAPIFactory.createWXAPI(CApplication.appContext, null);

    /**
     * Sends WeChat the pay request that the server's credential describes (the server signs it).
     */
    public static void pay(Activity activity, JSONObject credential) {
        if (credential == null) return;
        PayReq req = new PayReq();
        req.appId = credential.optString("appid");
        req.partnerId = credential.optString("partnerid");
        req.prepayId = credential.optString("prepayid");
        req.packageValue = credential.optString("package");
        req.nonceStr = credential.optString("noncestr");
        req.timeStamp = credential.optString("timestamp");
        req.sign = credential.optString("sign");
        api.registerApp(req.appId);
        if (!api.sendReq(req)) {
            ToastUtils.showWarning("无法打开微信支付");
        }
    }
}
