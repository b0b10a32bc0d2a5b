package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * 身份验证: the account's ways to prove it is its owner, and the code sent to the one picked.
 */
public interface ISecWaysView {
    /**
     * subTitle is the e-mail address. onPick runs when this way is tapped.
     */
    void addSecWay(String title, String subTitle, UserActionCallback onPick);

    void showEmailCodeInput(String email);

    void setSendCodeListener(UserActionCallback action);

    void setVerifyListener(UserActionCallback action);

    String getEmailCode();

    void showSendCodeCountDown120s();
}
