/*
 * Lets the bind-mobile presenter read the phone, country code, captcha and SMS code, and register
 * the actions for sending the SMS, binding and picking a country.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 绑定手机: the phone to bind, its SMS code and a captcha when asked for.
 */
public interface IBindMobileView {
    void showCountrySelectView(boolean show);

    void setPhoneNumber(String phone);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setSendSmsListener(UserActionCallback action);

    void setBindMobileListener(UserActionCallback action);

    void setCountryAction(UserActionCallback action);

    String getPhoneNumber();

    String getCountryCode();

    String getCaptcha();

    boolean isCaptchaVisiable();

    String getSmsCode();

    void fillSmsCodeET(String code);

    void showSendSmsCountDown120s();

    void showCaptcha(Bitmap captcha, UserActionCallback refresh);
}
