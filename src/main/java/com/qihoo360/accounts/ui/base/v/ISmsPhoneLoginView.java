package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The SMS-code login page: country code and phone, the code with its countdown, a captcha when
 * the server asks for one, the protocol box and the login button.
 */
public interface ISmsPhoneLoginView {
    void showCountrySelectView(boolean show);

    /**
     * Prefills the page with the phone last used to log in, together with its country.
     */
    void setLastLoginPhoneNumber(String countryCode, String countryName, String phone);

    void setPhoneNumber(String phone);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setCountryAction(UserActionCallback action);

    void setSendSmsListener(UserActionCallback action);

    void setLoginListener(UserActionCallback action);

    String getPhoneNumber();

    String getCountryCode();

    String getCaptcha();

    String getSmsCode();

    boolean isProtocolChecked();

    void fillSmsCode(String code);

    void showSendSmsCountDown120s();

    /**
     * Shows the captcha image; refresh is the action to run when the user asks for a new one.
     */
    void showCaptcha(Bitmap captcha, UserActionCallback refresh);
}
