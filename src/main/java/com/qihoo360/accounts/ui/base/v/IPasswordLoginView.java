package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * A password login page: the account (or phone), the password and, when asked for, a captcha.
 */
public interface IPasswordLoginView {
    void setLoginBtnOnClickListener(UserActionCallback action);

    String getAccount();

    String getPassword();

    /**
     * Used with setPassword to prefill the page from an auto-login bundle.
     */
    void setAccount(String account);

    void setPassword(String password);

    String getCaptcha();

    void showCaptcha(Bitmap captcha, UserActionCallback refresh);

    // The phone page's country code and number.
    void showCountrySelectView(boolean show);

    void setCountryAction(UserActionCallback action);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    /**
     * The phone page reads this field rather than getAccount.
     */
    String getPhoneNumber();
}
