package com.qihoo360.accounts.api.auth.i;

/**
 * Adds the outcome of an account still waiting for activation.
 */
public interface IEmailRegisterListener extends IRegisterListener {
    /**
     * The account waits for activation; the address of the mailbox that got the mail.
     */
    void onRegSuccess(String activeEmailUrl);
}
