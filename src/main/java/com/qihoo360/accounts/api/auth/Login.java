/*
 * Logs a user in by password or by SMS code and maps the server's answer to listener callbacks.
 * Both entry points build their method-specific request and pass it to send. send checks the
 * network, adds the captcha, head type, security type and field parameters shared by both, and
 * runs a UserInfoRequest. On success the account or mobile given by the caller becomes the account
 * name in the token info.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import org.json.JSONObject;

/**
 * 登录: by account and password (CommonAccount.login) or by phone and SMS code
 * (CommonAccount.loginBySmsCode). Server errnos with their own callbacks: 5010 a captcha is
 * needed, 5011 wrong captcha, 1020 the e-mail account is not activated yet, 155000 a dynamic
 * password is needed.
 */
public class Login {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ILoginListener mListener;

    public Login(Context context, ClientAuthKey authKey, ILoginListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void login(String account, String password, String sc, String uc, String headType,
            String secType, String fields) {
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.login")
                .params("account", account).params("password", MD5Util.getMD5code(password));
        send(account, rpc, sc, uc, headType, secType, fields);
    }

    public void loginBySmsCode(String mobile, String smsCode, String sc, String uc, String headType,
            String secType, String fields) {
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.loginBySmsCode")
                .params("mobile", mobile).params("smscode", smsCode);
        send(mobile, rpc, sc, uc, headType, secType, fields);
    }

    private void send(final String account, UserCenterRpc rpc, String sc, String uc, String headType,
            String secType, String fields) {
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            // Offline is reported as type 10002, code 20100, with no message or detail.
            mListener.onLoginError(10002, 20100, null, null);
            return;
        }
        // The shared parameters are added after the method-specific ones, on the same rpc object.
        rpc.params("sc", sc).params("uc", uc).params("head_type", headType).params("sec_type", secType)
                .params("fields", fields);
        new UserInfoRequest(mContext, rpc) {
            @Override
            void onUser(UserJsonInfo info) {
                mListener.onLoginSuccess(info.toUserTokenInfo(account));
            }

            @Override
            void onServerError(int errno, String errmsg, JSONObject errDetail) {
                if (errno == 5010) {
                    mListener.onLoginNeedCaptcha();
                } else if (errno == 5011) {
                    mListener.onLoginWrongCaptcha();
                } else if (errno == 1020) {
                    // The error detail of this reply gives the address still to be activated and
                    // its mail_url.
                    mListener.onLoginNeedEmailActive(errDetail.optString("email"), errDetail.optString("mail_url"));
                } else if (errno == 155000) {
                    // left_seconds is read as an int, 0 when absent, and the whole detail is
                    // passed on as well.
                    mListener.onLoginNeedDynamicPwd(errDetail.optInt("left_seconds"), errmsg, errDetail);
                } else {
                    mListener.onLoginError(10000, errno, errmsg, errDetail);
                }
            }

            @Override
            void onError(int type, int errno, String errmsg) {
                // Local and transport failures carry no server detail, so the detail is null.
                mListener.onLoginError(type, errno, errmsg, null);
            }
        }.execute();
    }
}
