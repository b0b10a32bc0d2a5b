/*
 * On create, it reads the head-icon size and user-info fields from the page arguments, with
 * defaults, and shows the address EmailActiveHelper stores. On each resume, it sets the
 * open-mailbox and login actions on the view. Login sends the stored address and password through
 * Login. On success it sets the address on the token info, records "default_360" as the last
 * platform and hands off to dealLoginSuccess. Every failure callback closes the loading state, and
 * only a general error goes on to handleLoginError.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IEmailActiveView;

import org.json.JSONObject;

/**
 * 邮箱激活 (qihoo_account_register_email_active): shows the address EmailActiveHelper holds, opens
 * its mailbox, and logs in with the address and password once the account is activated.
 */
public class EmailActivePresenter extends BaseLoginPresenter<IEmailActiveView> {
    private String mHeadType;
    private String mUserInfoFields;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // "s" is the icon size used when the arguments give none.
        mHeadType = args.getString("user_head_icon_size", "s");
        mUserInfoFields = args.getString("user_info_fields", "qid,username,nickname,loginemail,head_pic,mobile");
        // The address is read once here, so an address stored later is not shown until the page is
        // created again.
        mView.showEmail(EmailActiveHelper.getEmailName(mActivity));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions are set again on every resume, replacing the callbacks set before.
        mView.setOpenMailAction(new UserActionCallback() {
            @Override
            public void call() {
                EmailActiveHelper.openEmailUrl(mActivity, EmailActiveHelper.getEmailUrl(mActivity));
            }
        });
        mView.setLoginAction(new UserActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    private void login() {
        final String email = EmailActiveHelper.getEmailName(mActivity);
        // A tap while a login is pending is ignored, and an empty stored address sends no request.
        if (mLoginPending || TextUtils.isEmpty(email)) {
            return;
        }
        showLoading();
        new Login(mActivity, ClientAuthKey.getInstance(), new ILoginListener() {
            @Override
            public void onLoginSuccess(UserTokenInfo info) {
                // The token info's u is set to the address used for login, replacing what the
                // server returned.
                info.u = email;
                // Records the plain account login as the last platform used before the success is
                // handled.
                new LastLoginPlatformSaver(mActivity).saveData("default_360");
                dealLoginSuccess(info);
            }

            @Override
            public void onLoginError(int type, int errno, String errmsg, JSONObject errDetail) {
                closeLoading();
                handleLoginError(type, errno, errmsg, errDetail, 0);
            }

            @Override
            public void onLoginNeedCaptcha() {
                // Captcha, wrong-captcha and dynamic-password replies only end the loading state
                // here, with no message.
                closeLoading();
            }

            @Override
            public void onLoginWrongCaptcha() {
                closeLoading();
            }

            @Override
            public void onLoginNeedEmailActive(String emailName, String mailUrl) {
                closeLoading();
                // An account that is still not activated gets the activate-email toast, and the
                // page stays open.
                ToastManager.getInstance().showToast(mActivity,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_active_email));
            }

            @Override
            public void onLoginNeedDynamicPwd(int leftSeconds, String title, JSONObject errDetail) {
                closeLoading();
            }
        }).login(email, EmailActiveHelper.getEmailPwd(mActivity), null, null, mHeadType, "bool", mUserInfoFields);
    }
}
