/*
 * Registers a user by mobile number, password and SMS code, and turns the server's reply into
 * listener callbacks. RegisterRequest does the reply mapping on top of UserInfoRequest. It is
 * shared with EmailRegister, which overrides its success step.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import org.json.JSONObject;

/**
 * 手机号注册 with the SMS code sent for it (CommonAccount.downSmsRegister); the new user is logged
 * in.
 */
public class DownSmsRegister {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IRegisterListener mListener;

    public DownSmsRegister(Context context, ClientAuthKey authKey, IRegisterListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void register(final String mobile, String password, String smsCode, String headType, String fields) {
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            // When there is no network, type 10002 with 20100 is reported and nothing is sent.
            mListener.onRegError(10002, 20100, null);
            return;
        }
        // Only the MD5 of the password is sent, never the plain text.
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.downSmsRegister")
                .params("mobile", mobile).params("password", MD5Util.getMD5code(password))
                .params("smscode", smsCode).params("head_type", headType).params("fields", fields);
        // The mobile number is passed on as the account name of the resulting token info.
        new RegisterRequest(mContext, rpc, mListener, mobile).execute();
    }

    /**
     * The reply of a registration: 5010 a captcha is needed, 5011 wrong captcha.
     */
    static class RegisterRequest extends UserInfoRequest {
        private final IRegisterListener mListener;
        /**
         * Login name handed to toUserTokenInfo: the mobile here, the e-mail address for
         * EmailRegister.
         */
        private final String mAccount;

        RegisterRequest(Context context, UserCenterRpc rpc, IRegisterListener listener, String account) {
            super(context, rpc);
            mListener = listener;
            mAccount = account;
        }

        @Override
        void onUser(UserJsonInfo info) {
            mListener.onRegSuccess(info.toUserTokenInfo(mAccount));
        }

        @Override
        void onServerError(int errno, String errmsg, JSONObject errDetail) {
            // Errnos without a callback of their own go to onRegError with type 10000, the type
            // used for every server-side error here.
            if (errno == 5010) {
                mListener.onRegNeedCaptcha();
            } else if (errno == 5011) {
                mListener.onRegWrongCaptcha(10000, errno, errmsg);
            } else {
                mListener.onRegError(10000, errno, errmsg);
            }
        }

        @Override
        void onError(int type, int errno, String errmsg) {
            // Local and transport failures keep the type and code that UserInfoRequest chose.
            mListener.onRegError(type, errno, errmsg);
        }
    }
}
