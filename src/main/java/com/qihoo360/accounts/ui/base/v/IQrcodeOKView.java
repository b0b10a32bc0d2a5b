package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * The QR-code login confirmation: its states (loading, confirm, not logged in, expired, lacking a
 * phone, other error) and the pages it sends the user to.
 */
public interface IQrcodeOKView {
    /**
     * Fills in only the user's name and avatar.
     */
    void showUserInfo(String userNameStr, QihooAccount account);

    void showLoading();

    void showContentView();

    void showOathView(String userNameStr, QihooAccount account);

    void showNotLoginView(UserActionCallback callback);

    void showQrcodeExpire(UserActionCallback callback);

    void showLackUserInfoView(String message, UserActionCallback callback);

    /**
     * The presenter passes a callback that closes the page.
     */
    void showOtherErrorPage(String message, UserActionCallback callback);

    /**
     * requestCode comes back to the presenter's onActivityResult.
     */
    void toLoginPage(IAccountListener listener, int requestCode);

    /**
     * requestCode comes back to the presenter's onActivityResult.
     */
    void toBindPhonePage(QihooAccount account, BindMobileActionCallback callback, int requestCode);
}
