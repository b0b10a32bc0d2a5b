package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/**
 * Login outcomes: success with the user, a failure, or a step the user must complete first.
 */
public interface ILoginListener {
    void onLoginSuccess(UserTokenInfo info);

    /**
     * @param errDetail the reply's errdetail (for a wrong password, restTimes), or null
     */
    void onLoginError(int type, int errno, String errmsg, JSONObject errDetail);

    void onLoginNeedCaptcha();

    void onLoginWrongCaptcha();

    void onLoginNeedEmailActive(String emailName, String mailUrl);

    void onLoginNeedDynamicPwd(int leftSeconds, String title, JSONObject errDetail);
}
