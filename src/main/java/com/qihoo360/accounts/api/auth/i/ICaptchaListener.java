/*
 * Gets a fetched captcha image with its token, or the errno of a failed fetch.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

public interface ICaptchaListener {
    void onCaptchaSuccess(CaptchaData data);

    void onCaptchaError(int errno);
}
