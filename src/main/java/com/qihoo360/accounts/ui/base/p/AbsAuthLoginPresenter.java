/*
 * Runs third-party login for a login screen. onResume installs a click handler that either starts
 * platform authorization through AuthApi with a listener made by the processor, or passes the
 * click to the processor's own event. That listener then calls back into this presenter as
 * AuthLoginListener. The presenter drives one loading dialog, toasts errors and cancels, and sends
 * successes to dealLoginSuccess. mPendingDialog stops a second show from stacking a second dialog,
 * and callbacks that arrive after onDestroy has cleared mActivity are ignored.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.Map;

/**
 * 授权登录操作抽象
 */
public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<IAuthLoginView>
        implements AuthLoginListener, DialogInterface.OnCancelListener {
    
    private AuthApi mAuthApi;
    /**
     * Hides the protected mLoadingDialog of BaseLoginPresenter. Because showLoading and
     * closeLoading are overridden here, the base class's onSuccess closes this dialog.
     */
    private AccountCustomDialog mLoadingDialog;
    private Bundle mBundle;
    /**
     * True while a dialog from showDialog is up, so the onAuthComplete that follows auth does not
     * open a second one.
     */
    private boolean mPendingDialog = false;
    /**
     * Set true when the platform reports a stop, and set false each time a new dialog is shown.
     */
    protected boolean isClosedDialog = false;

    @Override
    public void onAuthComplete(String platform, int action,
            Map<String, String> data) {
        if (mActivity == null) {
            return;
        }
        showDialog();
    }

    @Override
    public void onLoginSuccess(String platformName, UserTokenInfo info) {
        if (mActivity == null) {
            return;
        }
        // info must not be null here.
        info.mPlatformName = platformName;
        // 保存登录方式
        new LastLoginPlatformSaver(mActivity).saveData(platformName);

        // 第三方登录的用户名处理
        info.u = (TextUtils.isEmpty(info.mNickname) ? info.mUsername : info.mNickname);
        // By this point u is the nickname, or the username when the nickname is empty.
        dealLoginSuccess(info);
    }

    @Override
    public void onLoginError(int type, int code, String errMsg) {
        if (mActivity == null) {
            return;
        }
        // The dialog is closed before the account listener gets a chance to consume the error, so
        // it never stays up.
        closeDialog();
        if (mAccountListener != null && mAccountListener.handleLoginError(type, code, errMsg)) {
            return;
        }
        // Type 10003 with code 35003 is shown as the WeChat-not-installed text under code 20024
        // instead of the platform's message.
        if (type == 10003 && 
                code == 35003) {
            ToastManager.getInstance().showToast(mActivity, 
                    ErrorMessageManager.getErrorMessage(mActivity,
                            type, 20024,
                            ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
            return ;
        }
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager
                .getErrorMessage(mActivity, type, code, errMsg));
    }

    @Override
    public void onCancel(String platform) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
        // A platform cancel is toasted as type 10003, code 20023, with the auth-cancel text.
        ToastManager.getInstance().showToast(mActivity, 
                ErrorMessageManager.getErrorMessage(
                        mActivity, 10003, 
                        20023, 
                        ResourceReadUtils.getString(mActivity, 
                                R.string.qihoo_accounts_plant_auth_cancel)));
    }
    
    @Override
    public void onStop(String platform) {
        if (mActivity == null) {
            return;
        }
        // A stop closes the dialog without any toast.
        isClosedDialog = true;
        closeDialog();
    }

    /**
     * 显示授权的dialog
     */
    private void showDialog() {
        // Repeated calls while a dialog is pending are ignored.
        if (mPendingDialog) {
            return;
        }
        isClosedDialog = false;
        mPendingDialog = true;
        // Passes this presenter, which implements DialogInterface.OnCancelListener;
        // onCancel(DialogInterface) below clears the pending flag and the dialog reference.
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialogWithoutTimeout(mActivity, 
                1, this);
    }

    @Override
    public void closeLoading() {
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }

    @Override
    public void showLoading() {
        if (mActivity == null) {
            return;
        }
        showDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without this reset, a dialog the user cancelled would block every later showDialog.
        mPendingDialog = false;
        mLoadingDialog = null;
    }

    protected void closeDialog() {
        // Cleared before closing so that the next showDialog can open a new dialog.
        mPendingDialog = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before super.onDestroy clears mActivity.
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mBundle = bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click handler is set again on each resume and reads mBundle, which was stored in
        // onCreate.
        mView.setAuthClickListener(new IAuthLoginView.IAuthClickListener() {
            
            @Override
            public void call(String authType, IAuthListenerProcessor listenerProcessor) {
                // Processors that do not authorize with a platform get the click, this presenter
                // and the creation Bundle, and handle it themselves.
                if (listenerProcessor.isAuthLogin()) {
                    auth(authType, listenerProcessor.createAuthListener(
                            mActivity, mBundle, AbsAuthLoginPresenter.this));
                } else {
                    listenerProcessor.executeEvent(authType, AbsAuthLoginPresenter.this, mBundle);
                }
            }
        });
    }

    /**
     * 授权
     * @param platform 授权平台
     * @param listener 授权结果回调
     */
    public void auth(String platform, AuthListener listener) {
        if (mActivity == null) {
            return;
        }
        // The dialog is shown before authorization starts, so onAuthComplete later finds it
        // pending and does not show another.
        showDialog();
        mAuthApi = AuthApi.get(mActivity.getApplicationContext());
        mAuthApi.oauthVerify(mActivity, platform, listener);
    }
}
