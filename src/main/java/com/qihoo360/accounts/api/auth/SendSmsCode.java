/*
 * Requests an SMS verification code for an account through a configurable user-center RPC method
 * and reports the outcome to an ISendSmsCodeListener. Instances come from Builder or from the
 * deprecated constructors. Every send overload ends in the four-argument send, which checks the
 * network and its inputs, adds the optional scene, captcha and vt parameters, and posts the
 * request asynchronously. The reply is parsed into a DownSmsResultInfo and mapped to success, a
 * captcha prompt, a captcha mismatch or an error. The listener may be null throughout.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 发送短信
 */
public class SendSmsCode {

    private Context mContext;
    private ClientAuthKey mAuthKey;
    private String mMethod;
    private String mCondition;
    /**
     * Only Builder sets this; the deprecated constructors leave it null, so sms_scene is never
     * sent for instances built by them.
     */
    private String mSmsScene;
    private ISendSmsCodeListener mListener;

    /**
     * @param context 上下文
     * @param authKey 认证Key
     * @param listener 回调
     */
    @Deprecated
    public SendSmsCode(final Context context, final ClientAuthKey authKey,
            final String condition, final ISendSmsCodeListener listener) {
        // Uses the same default method as Builder, but condition is passed through without a
        // default and no SMS scene is set.
        this(context, authKey, condition, "CommonAccount.sendSmsCodeNew", listener);
    }

    @Deprecated
    public SendSmsCode(final Context context, final ClientAuthKey authKey,
            final String condition, final String method, final ISendSmsCodeListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mCondition = condition;
        this.mMethod = method;
        this.mListener = listener;
    }

    private SendSmsCode(Builder builder) {
        mContext = builder.mContext;
        mAuthKey = builder.mAuthKey;
        mMethod = builder.mMethod;
        mCondition = builder.mCondition;
        mSmsScene = builder.mSmsScene;
        mListener = builder.mListener;
    }

    public void send(String account) {
        send(account, null, null);
    }

    public void send(String account, String sc, String uc) {
        send(account, sc, uc, null);
    }

    public void send(String account, String vt) {
        send(account, null, null, vt);
    }

    /**
     * sc and uc travel as a pair while vt is independent; a null or empty value for any of the
     * three is simply not sent.
     */
    public void send(String account, String sc, String uc, String vt) {
        // Checks run in this order, and each one stops the call after a single error callback: no
        // network gives 20100, an empty account gives 20015, and uc given without sc gives 20016.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onSmsCodeError(10002, 20100, null);
            }
            return;
        }

        if (TextUtils.isEmpty(account)) {
            if (mListener != null) {
                mListener.onSmsCodeError(10002, 20015, null);
            }
            return;
        }

        // 如果上送了滑动验证码，那么参数值需要完整
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            if (mListener != null)
                mListener.onSmsCodeError(10002, 20016, null);
            return;
        }

        // Trimming happens after the emptiness check, so an account of only spaces passes that
        // check and is sent as an empty string.
        account = account.trim();
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, mMethod)
                .params("account", account).params("condition", mCondition);
        if (!TextUtils.isEmpty(mSmsScene))
            rpc.params("sms_scene", mSmsScene);
        // Both must be non-empty to be sent. An sc without a uc passes the validation above but
        // neither is added; for example, sc="abc" with uc="" sends no captcha parameters.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }
        if (!TextUtils.isEmpty(vt)) {
            rpc.params("vt", vt);
        }

        AsyncStringPostRequestWrapper wrapper = new AsyncStringPostRequestWrapper(mContext, rpc,
                null) {

            @Override
            protected void dataArrival(String data) {
                DownSmsResultInfo info = new DownSmsResultInfo();
                if (!info.from(data)) {
                    if (mListener != null) {
                        mListener.onSmsCodeError(10002, 20001, null);
                    }
                    return;
                }
                // errno 0 delivers the parsed info. 5010 and 5011 get their own callbacks with no
                // error details, and any other errno goes to onSmsCodeError with the server's
                // message under 10000.
                if (info.errno == 0) {
                    if (mListener != null)
                        mListener.onSmsCodeSuccess(info);
                } else {
                    // 需要滑动验证码
                    if (info.errno == 5010) {
                        if (mListener != null)
                            mListener.onSmsCodeNeedCaptcha();
                        return;
                    }

                    // 滑动验证码验证错误
                    if (info.errno == 5011) {
                        if (mListener != null)
                            mListener.onSmsCodeWrongCaptcha();
                        return;
                    }

                    if (mListener != null) {
                        mListener.onSmsCodeError(10000, info.errno, info.errmsg);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                if (mListener != null) {
                    // Transport failures default to 20107 unless the exception is an
                    // HttpRequestException carrying its own code.
                    int errorNo = 20107;
                    if (e instanceof HttpRequestException) {
                        errorNo = ((HttpRequestException) e).getErrorCode();
                    }
                    mListener.onSmsCodeError(10001, errorNo, e.getMessage());
                }
            }
        };

        wrapper.execute();
    }

    /**
     * SendSmsCode Builder
     */
    public static final class Builder {
        private Context mContext;
        /**
         * Taken from ClientAuthKey.getInstance() when the Builder is created, unless clientAuthKey
         * replaces it.
         */
        private ClientAuthKey mAuthKey = ClientAuthKey.getInstance();
        private String mMethod = "CommonAccount.sendSmsCodeNew";
        /**
         * Method and condition default to "CommonAccount.sendSmsCodeNew" and "0", while the scene
         * and the listener default to null.
         */
        private String mCondition = "0";
        private String mSmsScene;
        private ISendSmsCodeListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Set auth key
         */
        public Builder clientAuthKey(ClientAuthKey authKey) {
            this.mAuthKey = authKey;
            return this;
        }

        /**
         * Set api method
         */
        public Builder method(String method) {
            this.mMethod = method;
            return this;
        }

        /**
         * Set condition
         */
        public Builder condition(String condition) {
            this.mCondition = condition;
            return this;
        }

        /**
         * Set sms_scene
         */
        public Builder smsScene(String smsScene) {
            this.mSmsScene = smsScene;
            return this;
        }

        /**
         * Set callback listener
         */
        public Builder listener(ISendSmsCodeListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * Build a new SendSmsCode
         */
        public SendSmsCode build() {
            // The constructor copies the field values at this moment, so later changes to the
            // Builder do not affect the built instance.
            return new SendSmsCode(this);
        }
    }
}
