/*
 * Handles login results for presenters. dealLoginSuccess hands a token to a LoginResultInterceptor
 * created on first use, which is given this presenter as its result listener. onSuccess lets the
 * caller's IAccountListener claim a result before the activity gets it. handleLoginError does the
 * same for errors before toasting them, and words password errors specially. The loading dialog
 * and mLoginPending track a login in progress, and a dialog timeout closes it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * BaseLoginPresenter 登录presenter基类
 * 
 * @param <T> view类型
 */
public class BaseLoginPresenter<T> extends AbsBasePresenter<T> implements LoginResultInterceptor.IDealResultListener {

    private LoginResultInterceptor mLoginInterceptor;
    protected Bundle mArgsBundle;
    protected IAccountListener mAccountListener;
    protected AccountCustomDialog mLoadingDialog;
    protected boolean mLoginPending;
    
    protected void dealLoginSuccess(UserTokenInfo info) {
        if (mLoginInterceptor == null) {
            // Created on the first success and reused afterwards, so onActivityResult reaches it
            // only after a login has been handled.
            mLoginInterceptor = new LoginResultInterceptor(mActivity, BaseLoginPresenter.this);
        }
        mLoginInterceptor.dealLoginResult(info);
    }

    public BaseLoginPresenter() {
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        mArgsBundle = arguments;
        try {
            // The callback comes from the creation Bundle; a null Bundle, a missing key or a wrong
            // type all leave it null instead of throwing.
            mAccountListener = (IAccountListener) arguments
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
    }

    /**
     * Remaining-attempt counts above this are not shown to the user.
     */
    private final int PWD_MAX_ERROR_COUNT = 5;

    protected AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // A dialog that times out is closed just as if loading had finished.
            closeLoading();
        }
    };
    
    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance()
                .showDoingDialog(mActivity, 1, mDialogTimeoutListener);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    @Override
    public void onSuccess(UserTokenInfo info) {
        if (info == null) {
            closeLoading();
            return;
        }

        // closeLoading runs on every path here, so the dialog never outlives the result.
        if (mAccountListener != null
                && mAccountListener.handleLoginSuccess(mActivity, info)) {
            closeLoading();
            return;
        }
        // 如果登录有显示loading界面，将dialog关闭
        closeLoading();
        if (mActivity != null) {
            mActivity.handleLoginSuccess(info);
        }
    }

    @Override
    public void onCancel(UserTokenInfo info) {
    }

    @Override
    public void onError(int type, int code, String errMsg, JSONObject obj) {
        handleLoginError(type, code, errMsg, obj, 0);
    }

    protected void handleLoginError(int type, int code, String errMsg, JSONObject obj, int num) {
        // A listener that returns true takes over the error completely, and nothing is toasted.
        if (mAccountListener != null && mAccountListener.handleLoginError(type, code, errMsg)) {
            return;
        }
        // For code 5009 the message is rebuilt from restTimes in obj: restTimes "3" gives the
        // first text, then 3, then the last text. A restTimes that is missing, unparsable,
        // negative or above 5 keeps errMsg. A toast is shown only when obj is present and num is 0
        // or 1, so a 5009 without obj shows nothing.
        if (code == 5009) {
            int restTimes = -1;
            if (obj != null) {
                try {
                    restTimes = Integer.parseInt(obj.optString("restTimes", "-1"));
                } catch (Exception e) {
                    restTimes = -1;
                }
                if (restTimes > PWD_MAX_ERROR_COUNT || restTimes < 0) {
                } else {
                    errMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_first) + restTimes
                            + ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_last);
                }
                if (num <= 1) {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, type, code, errMsg));
                }
            }
        }

        //错误需要处理
        if (code != 5009) {
            ToastManager.getInstance().showToast(mActivity, 
                    ErrorMessageManager.getErrorMessage(mActivity, type, code, errMsg));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on only once an interceptor exists.
        if (mLoginInterceptor != null) {
            mLoginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

}
