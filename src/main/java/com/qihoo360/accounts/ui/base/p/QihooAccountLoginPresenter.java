package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IPasswordLoginView;

/**
 * Account (user name, e-mail or phone) and password login. The page can be opened with an account
 * and password to fill in (generateAutoLoginBundle); a login remembers this way of logging in.
 */
public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<IPasswordLoginView> {
    /**
     * Keys of the bundle built by generateAutoLoginBundle.
     */
    private static final String KEY_AUTO_LOGIN_ACCOUNT = "_quc_subpage_auto_login_account";
    private static final String KEY_AUTO_LOGIN_PASSWORD = "_quc_subpage_auto_login_password";

    public static Bundle generateAutoLoginBundle(String account, String password) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AUTO_LOGIN_ACCOUNT, account);
        bundle.putString(KEY_AUTO_LOGIN_PASSWORD, password);
        return bundle;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        String account = args.getString(KEY_AUTO_LOGIN_ACCOUNT);
        // The password is filled only along with an account, and it may be null.
        if (!TextUtils.isEmpty(account)) {
            mView.setAccount(account);
            mView.setPassword(args.getString(KEY_AUTO_LOGIN_PASSWORD));
        }
    }

    /** The last-login type this page saves. */
    protected String getLoginType() {
        return "default_360";
    }

    @Override
    public void onSuccess(UserTokenInfo info) {
        // Only a login that returned user info is remembered. The parent's onSuccess runs either
        // way.
        if (info != null) {
            new LastLoginPlatformSaver(mActivity).saveData(getLoginType());
        }
        super.onSuccess(info);
    }
}
