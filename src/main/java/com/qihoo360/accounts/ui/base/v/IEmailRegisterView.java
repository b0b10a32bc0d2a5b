package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 邮箱注册: the address, a new password, a captcha when asked for, the protocol box, and the link
 * to mobile registration.
 */
public interface IEmailRegisterView {
    void setRegisterAction(UserActionCallback action);

    void setMobileRegisterAction(UserActionCallback action);

    String getEmail();

    String getNewPassword();

    String getCaptcha();

    /**
     * Whether the protocol box is ticked.
     */
    boolean isProtocolChecked();

    /**
     * refresh runs when the user asks for a new captcha image.
     */
    void showCaptcha(Bitmap captcha, UserActionCallback refresh);

    int getRegisterAccountColor();
}
