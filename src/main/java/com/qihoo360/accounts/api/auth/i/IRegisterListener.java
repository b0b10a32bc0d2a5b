/*
 * Gets a registration's outcome: the new user, an error, or a request for a captcha or a rejection
 * of one.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRegisterListener {
    void onRegSuccess(UserTokenInfo info);

    void onRegError(int type, int errno, String errmsg);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha(int type, int errno, String errmsg);
}
