package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 邮箱激活: the address the activation mail went to, a way to the mailbox and the login once the
 * account is activated.
 */
public interface IEmailActiveView {
    void showEmail(String email);

    void setOpenMailAction(UserActionCallback action);

    /**
     * Login action, for once the account has been activated from the mail.
     */
    void setLoginAction(UserActionCallback action);
}
