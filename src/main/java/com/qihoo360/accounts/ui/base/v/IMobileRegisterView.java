package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 手机号注册: country code and phone, the SMS code, a new password, a captcha when asked for, the
 * protocol box, and the link to e-mail registration.
 */
public interface IMobileRegisterView {
    void showCountrySelectView(boolean show);

    void setCountryAction(UserActionCallback action);

    void setSendSmsListener(UserActionCallback action);

    void setRegisterAction(UserActionCallback action);

    /**
     * false hides the link. action runs when it is tapped.
     */
    void showEmailRegisterLink(boolean show, UserActionCallback action);

    String getPhoneNumber();

    String getCountryCode();

    String getCaptcha();

    String getSmsCode();

    String getNewPassword();

    /**
     * Whether a captcha is shown, which decides whether getCaptcha's value matters.
     */
    boolean isCaptchaVisiable();

    boolean isProtocolChecked();

    /**
     * Puts a received SMS code into its field.
     */
    void fillSmsCodeET(String code);

    void showSendSmsCountDown120s();

    /**
     * refresh runs when the user asks for a new captcha image.
     */
    void showCaptcha(Bitmap captcha, UserActionCallback refresh);

    int getRegisterAccountColor();

    /**
     * Updates the country code after a pick.
     */
    void updateSelectedCountryInfo(String countryCode, String countryName);
}
