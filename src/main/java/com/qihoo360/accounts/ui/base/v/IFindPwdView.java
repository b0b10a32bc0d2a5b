package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 找回密码: the phone, its SMS code, the new password, a captcha when asked for, and a link to the
 * other ways of recovery.
 */
public interface IFindPwdView {
    /**
     * Shows or hides the country code.
     */
    void showCountrySelectView(boolean show);

    void setSendSmsListener(UserActionCallback action);

    void setResetPasswordListener(UserActionCallback action);

    void setCountryAction(UserActionCallback action);

    void setOtherWaysAction(UserActionCallback action);

    String getPhoneNumber();

    String getCountryCode();

    String getCaptcha();

    /**
     * Whether a captcha is shown, which decides whether getCaptcha's value matters.
     */
    boolean isCaptchaVisiable();

    String getSmsCode();

    String getNewPassword();

    /**
     * Puts a received SMS code into its field.
     */
    void fillSmsCodeET(String code);

    void showSendSmsCountDown120s();

    /**
     * refresh runs when the user asks for a new captcha image.
     */
    void showCaptcha(Bitmap captcha, UserActionCallback refresh);

    /**
     * Updates the country code after a pick.
     */
    void updateSelectedCountryInfo(String countryCode, String countryName);
}
