package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.Serializable;

/**
 * The host app's listener of the account screens, carried in their Bundle. Each method returns
 * true when the app handled the event itself.
 */
public interface IAccountListener extends Serializable {
    boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info);

    /**
     * The failure arrives as the request reported it: its type, errno and message.
     */
    boolean handleLoginError(int type, int errno, String errmsg);

    boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info);

    boolean handleRegisterError(int type, int errno, String errmsg);
}
