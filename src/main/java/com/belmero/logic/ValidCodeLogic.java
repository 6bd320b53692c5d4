/*
 * Drives a fragment's send-verification-code button. The builder supplies the fragment and the ids
 * of the account, code and send views, and the constructor looks those views up in the fragment's
 * content view and wires the button's click. A click checks the account and posts a request named
 * by unique, with mobile and logintype, plus test in test mode. When the request starts, the
 * handler runs a once-per-second countdown that keeps the button disabled. Results go on to the
 * optional ValidCallBack, and getCode reads the entered code.
 */
package com.belmero.logic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belmero.baselibrary.R;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import base.BaseFragment;

import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import app.host.MappingValueHolder;

import net.NetResponse;

import obj.CApplication;

import view.CTextView;

/**
 * Desc : 验证码逻辑
 */
public class ValidCodeLogic  {
    private MappingValueHolder mVwCode;
    private MappingValueHolder mVwAccount;
    protected CTextView mBtnCode;
    private View contentView;//分层
    private BaseFragment fragment;
    ValidCallBack validCallBack;

    private String account;
    /**
     * The default request name, replaced by the builder's or setUnique's value; it is read on each
     * click, so later changes take effect.
     */
    private String unique="extra_sms_send_reset_pass";
    /**
     * Seconds left in the countdown. It is set to 60 when a request starts and decremented by the
     * handler, and any value of 1 or less ends the countdown on the next tick.
     */
    public volatile int intSecond = 0;

    private int type;

    public interface ValidCallBack{
        void onFail(NetResponse response);
        void onSuccess(NetResponse response);
    }

    /**
     * Built with the no-argument Handler constructor, so the object must be created on a thread
     * with a Looper; the ticks then run on that thread.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mBtnCode == null)
                return;
            // Example: starting at 60, the first tick shows 59. Ticks go on each second until the
            // one that shows 1, and the next tick finds 1, restores the send text and enables the
            // button, about 60 seconds after the start.
            if (intSecond > 1) {
                mBtnCode.setText(CApplication.appContext.getString(R.string.str_base_text6, "" + --intSecond));
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mBtnCode.setText(R.string.str_base_text7);
                mBtnCode.setEnabled(true);
            }
        };
    };

    /**
     * The fragment must already have a content view holding the three ids; the views are looked up
     * once, here.
     */
    public ValidCodeLogic(final ValidCodeLogicBuilder builder) {
        this.fragment=builder.fragment;
        contentView=fragment.getContentView();
        mVwAccount=contentView.findViewById(builder.vAccountId);
        mVwCode=contentView.findViewById(builder.vPassId);
        mBtnCode=contentView.findViewById(builder.vSendId);
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVwAccount!=null)
                    account = mVwAccount.getMappingValue();//不能进行拼写判断（外部有可能自行赋值）
                // Requires 11 digits starting with 1 and a second digit of 3, 4, 5, 7 or 8:
                // 13812345678 passes, while 12812345678 and 1381234567 fail.
                if (!account.matches("^1(3|4|5|7|8)[0-9]\\d{8}$")) {
                    fragment.showSuccessMsg(CApplication.appContext.getString(R.string.str_valid_account));
                    return;
                }
                if (mBtnCode.isSelected())//倒计时中
                    return;
                // A new request is built on every click, so it carries the current unique, type
                // and account.
                ExecuteMaker maker=new ExecuteMaker();
                maker.setPostName(unique);
                maker.setExecuteType(BaseMaker.ActionType.execute);
                maker.putParam("mobile",account);
                maker.putParam("logintype",type);
                if(CApplication.isTestMode())
                    maker.putParam("test",true);
                BatchRequest batchRequest=new BatchRequest();
                maker.setListener(new SimpleCallback(){
                    @Override
                    public void onStart() {
                        intSecond = 60;
                        // Dropping pending ticks before starting keeps a single chain of ticks, so
                        // a new request does not make the countdown run twice as fast.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 0);
                        mBtnCode.setEnabled(false);
                    }

                    @Override
                    public void onFail(NetResponse response) {
                        // With no callback, the countdown is zeroed so the next tick restores the
                        // button text; with a callback, the countdown keeps running and the
                        // callback decides.
                        mBtnCode.setEnabled(true);
                        if (validCallBack != null) {
                            validCallBack.onFail(response);
                        }else
                            intSecond =0;
                    }

                    @Override
                    public void onSuccess(NetResponse response) {
                        super.onSuccess(response);
                        if (validCallBack != null) {
                            validCallBack.onSuccess(response);
                        }
                    }
                });
                batchRequest.addMaker(maker);
                batchRequest.submit();
            }
        };
        mBtnCode.setOnClickListener(clickListener);
        // The listener reads unique and type at click time, so assigning them after it is built
        // still takes effect. A builder value, when set, replaces the field default.
        if (builder.unique != null)
            this.unique=builder.unique;
        this.type=builder.type;
    }

    public String getCode() {
        return mVwCode.getMappingValue();
    }

    public ValidCodeLogic setAccount(String account) {
        this.account = account;
        return this;
    }
    public ValidCodeLogic setUnique(String unique) {
        this.unique = unique;
        return this;
    }

    public void setValidCallBack(ValidCallBack validCallBack) {
        this.validCallBack = validCallBack;
    }

    /**
     * Ids not set stay 0, type defaults to 0, and a null unique keeps ValidCodeLogic's default
     * name.
     */
    public static class ValidCodeLogicBuilder {
        BaseFragment fragment;
        int vAccountId;
        int vPassId;
        int vSendId;
        String unique;
        int type;

        public ValidCodeLogicBuilder(BaseFragment targetFragment) {
            fragment = targetFragment;
        }

        public ValidCodeLogicBuilder setAccountId(int id) {
            vAccountId = id;
            return this;
        }

        public ValidCodeLogicBuilder setPassId(int id) {
            vPassId = id;
            return this;
        }

        public ValidCodeLogicBuilder setSendId(int id) {
            vSendId = id;
            return this;
        }

        public ValidCodeLogicBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ValidCodeLogicBuilder setUnique(String unique) {
            this.unique = unique;
            return this;
        }
    }

}
