/*
 * Fetches an image captcha from the account server and hands the decoded image bytes and its token
 * to the listener. The network is checked first. The request then runs through
 * AsyncStringPostRequestWrapper, whose dataArrival or exceptionCaught callback reports the result.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONObject;

/**
 * 图形验证码 (CommonAccount.getCaptcha): data.captcha is the image in Base64, data.sc its token.
 * Every failure gives onCaptchaError with the server's errno or the local/transport code.
 */
public class Captcha {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICaptchaListener mListener;

    public Captcha(Context context, ClientAuthKey authKey, ICaptchaListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void getCaptcha() {
        // No request is made without a network, and the listener gets 20100 at once, on the
        // calling thread.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onCaptchaError(20100);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.getCaptcha");
        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                JSONObject json = UserInfoRequest.parse(data);
                JSONObject captcha = json == null ? null : json.optJSONObject("data");
                // A reply without errno reads as -1 and is reported as an error. A reply that did
                // not parse skips this branch and falls through to 20001 below.
                if (json != null && json.optInt("errno", -1) != 0) {
                    mListener.onCaptchaError(json.optInt("errno", -1));
                } else if (captcha == null || captcha.optString("captcha").isEmpty()) {
                    // Also reached when errno is 0 but data or its captcha field is missing or
                    // empty.
                    mListener.onCaptchaError(20001);
                } else {
                    CaptchaData result = new CaptchaData();
                    // sc is kept as given, possibly empty, because only the image is required.
                    result.sc = captcha.optString("sc");
                    result.bytes = Base64.decode(captcha.optString("captcha"), Base64.DEFAULT);
                    mListener.onCaptchaSuccess(result);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                mListener.onCaptchaError(UserInfoRequest.transportCode(e));
            }
        }.execute();
    }
}
