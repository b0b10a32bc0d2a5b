/*
 * Gets the outcome of sending an SMS code: the reply with its vt, an error, or a request for a
 * captcha or a rejection of one.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;

public interface ISendSmsCodeListener {
    void onSmsCodeSuccess(DownSmsResultInfo info);

    void onSmsCodeError(int type, int errno, String errmsg);

    void onSmsCodeNeedCaptcha();

    void onSmsCodeWrongCaptcha();
}
