package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 完善资料 after a third-party login: a phone with its SMS code, a password when the phone is new,
 * and a way to skip.
 */
public interface ICompleteUserInfoView {
    /** Called when the phone field loses focus; null to stop. */
    void setPhoneFocusChangeListener(UserActionCallback action);

    void setSendSmsCodeListener(UserActionCallback action);

    void setCompleteUserInfoListener(UserActionCallback action);

    void setJumpClickListener(UserActionCallback action);

    void setSelectCountryListener(UserActionCallback action);

    void showCountrySelectView(boolean show);

    /**
     * An android.view.View visibility value.
     */
    void setJumpBtnVisibility(int visibility);

    String getPhoneNumber();

    boolean isCaptchaVisiable();

    String getCaptcha();

    String getSmsCode();

    String getPassword();

    /**
     * The password is shown only when the phone is new.
     */
    void showPasswordView(boolean show);

    /**
     * refresh runs when the user asks for a new captcha image.
     */
    void showCaptcha(Bitmap captcha, UserActionCallback refresh);

    void showSmsCountdown();

    /**
     * Shows the picked country's code and name.
     */
    void showCountry(String countryCode, String countryName);
}
