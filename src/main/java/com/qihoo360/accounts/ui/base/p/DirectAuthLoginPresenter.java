/*
 * Runs one login of the type given in "qihoo_accounts_auth_login_type", with no selection screen
 * of its own. If the type is missing or empty, onCreate ends the page with RESULT_CANCELED.
 * Otherwise the first onResume gets the type's processor from PassiveShowItemFactory. That
 * processor either starts an auth flow with a listener it creates, or handles the event itself.
 * Cancels and login errors end the page with RESULT_CANCELED. A request for more user info opens
 * the complete-info view with the creation bundle plus the token arguments.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {
    private FirstRun mFirstRun = new FirstRun();
    private String mLoginType;
    /**
     * The creation arguments. They are passed to the processor and later extended with
     * complete-info keys, so the next view also receives the original arguments.
     */
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mBundle = args;
        // A missing key reads as "", so an absent type and an empty one both take the exit path.
        String loginType = args.getString("qihoo_accounts_auth_login_type", "");
        if (TextUtils.isEmpty(loginType)) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        } else {
            mLoginType = loginType;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login of the given type starts once, when the page first shows.
        mFirstRun.doFirst(new FirstRun.Action() {
            @Override
            public void execute() {
                // mLoginType stays null when onCreate has already asked to exit, so no login
                // starts if onResume still runs.
                if (mLoginType == null) {
                    return;
                }
                IAuthListenerProcessor processor = PassiveShowItemFactory.getInstance().create(mLoginType).getProcessor();
                // Auth-style processors supply a listener that reports back to this presenter, and
                // the others run their own event with this presenter and the bundle.
                if (processor.isAuthLogin()) {
                    auth(mLoginType, processor.createAuthListener(mActivity, mBundle, DirectAuthLoginPresenter.this));
                } else {
                    processor.executeEvent(mLoginType, DirectAuthLoginPresenter.this, mBundle);
                }
            }
        });
    }

    @Override
    public void onNeedCompleteInfo(final String token, final String openId,
            final boolean isAuthorized, final String unionId) {
        closeDialog();
        Bundle args = CompleteUserInfoPresenter
                .generateArgs(token, openId, isAuthorized, unionId);
        // putAll writes into the creation bundle, and keys from generateArgs overwrite any entries
        // with the same name.
        mBundle.putAll(args);
        showView("qihoo_account_complete_user_info", mBundle);
    }

    @Override
    public void onCancel(String loginType) {
        super.onCancel(loginType);
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The inherited isClosedDialog flag suppresses the exit when it is set.
        if (!isClosedDialog && mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(UserTokenInfo userInfo) {
        super.onCancel(userInfo);
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onLoginError(int module, int errorno, String errmsg) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
        // A listener that handles the error keeps the page open and gets no toast, because the
        // return comes before exitForBack.
        if (mAccountListener != null
                && mAccountListener.handleLoginError(module, errorno, errmsg)) {
            return;
        }

        // For this module and error pair, the message is replaced by the
        // qihoo_accounts_wx_not_installed string and passed to ErrorMessageManager under code
        // 20024 instead of the received one.
        if (module == 10003
                && errorno == 35003) {
            String msg = ResourceReadUtils.getString(mActivity,
                    R.string.qihoo_accounts_wx_not_installed);
            ToastManager
                    .getInstance()
                    .showToast(
                            mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, module,
                                    20024, msg));
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        } else {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, module, errorno, errmsg));
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }
}
