/*
 * Checks a login result for leaked or weak password flags and either passes it straight to the
 * host listener or shows a change-password dialog first. dealLoginResult stores the result in
 * mInfo, and onClick and onActivityResult read it later, so it must be called before them.
 * Choosing OK opens a web view, whose result comes back through onActivityResult. The user is then
 * refreshed with the returned Q/T, or the login is cancelled.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import org.json.JSONObject;

public class LoginResultInterceptor implements ErrorDialogManager.ErrorDialogOnClickListener {

    private final Activity mContext;

    private final IDealResultListener mListener;

    private UserTokenInfo mInfo;

    private Dialog mLoginErrorDialog;

    /**
     * The same code is passed to the dialog and to toWebView, so onActivityResult can tell the
     * password-change result apart.
     */
    private final int REQUEST_CHANGE_PWD = 1;

    public LoginResultInterceptor(Activity context, IDealResultListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void dealLoginResult(UserTokenInfo result) {
        mInfo = result;
        // Each flag counts only when its matching notice flag is also set; for example, isWeakPwd
        // true with noticeWhenWeak false goes straight to onSuccess.
        if (isNeedChangePwdDialog(result)) {
            mListener.closeLoading();
            showChangePwdDialog(result);
        } else {
            mListener.onSuccess(result);
        }
    }

    private boolean isNeedChangePwdDialog(UserTokenInfo info) {
        return isLeakPwd(info) || isWeakPwd(info);
    }

    private boolean isLeakPwd(UserTokenInfo info) {
        return info.noticeWhenLeak && info.isLeakPwd;
    }

    private boolean isWeakPwd(UserTokenInfo info) {
        return info.noticeWhenWeak && info.isWeakPwd;
    }

    /**
     * Leak takes priority over weak. Leak with isLimitWhenLeak gives 201016, leak without it gives
     * 201015, and weak only gives 201017.
     */
    private final void showChangePwdDialog(UserTokenInfo info) {
        int dialogId;
        if (isLeakPwd(info)) {
            if (info.isLimitWhenLeak) {
                dialogId = 201016;
            } else {
                dialogId = 201015;
            }
        } else {
            dialogId = 201017;
        }
        //没有重新登录按钮,用空字符串就好
        mLoginErrorDialog = ErrorDialogManager.getInstance()
                .showErrorDialog(mContext, this, REQUEST_CHANGE_PWD, 10002, dialogId, "");

    }

    private String getString(int resourceId) {
        return ResourceReadUtils.getString(mContext, resourceId);
    }

    public final void closeErrorDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mContext, mLoginErrorDialog);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CHANGE_PWD) {
            closeErrorDialog();
            // A result code of 1 with data is treated as success. The new Q/T from the data are
            // used together with the original mInfo.u. Any other result, including null data,
            // cancels.
            if (resultCode == 1 && data != null) {//修改密码成功
                String q = data.getStringExtra("Q");
                String t = data.getStringExtra("T");
                refreshUserInfo(mInfo.u, q, t);
            } else {
                if (mListener != null) {
                    mListener.onCancel(mInfo);
                }
            }
        }

    }

    private void refreshUserInfo(String u, String q, String t) {

        // closeLoading is called here only on the error paths; on success the listener takes over
        // with loading still shown.
        mListener.showLoading();
        IRefreshListener listener = new IRefreshListener() {
            @Override
            public void onRefreshError(int errorType, int errorCode, String errMsg) {

                mListener.closeLoading();
                mListener.onError(errorType, errorCode, errMsg, null);

            }

            @Override
            public void onRefreshSuccess(UserTokenInfo info) {

                mListener.onSuccess(info);
            }

            public void onInvalidQT(int errorType, int errorCode, String errMsg) {

                mListener.closeLoading();
                mListener.onError(errorType, errorCode, errMsg, null);
            }

            @Override
            public void onInvalidQT(String errMsg) {

            }

        };

        RefreshUser refreshUser = new RefreshUser(mContext, ClientAuthKey.getInstance(), listener);
        refreshUser.refresh(u, q, t);
    }



    @Override
    public void onClick(Dialog dialog, int resultCode) {
        closeErrorDialog();
        if (resultCode == R.id.qihoo_accounts_dialog_ok) {
            //开始修改密码
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.qihoo_accounts_webview_chpwd));
            String url = "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
            bundle.putString("url", url);
            bundle.putString("Q", mInfo.q);
            bundle.putString("T", mInfo.t);
            bundle.putString("qid", mInfo.qid);
            mListener.toWebView(bundle, REQUEST_CHANGE_PWD);
        } else {
            // When a leak limits login, the saved last-login platform is cleared and the login is
            // cancelled. In every other case, declining continues the login with the original
            // token info.
            if (isLeakPwd(mInfo) && mInfo.isLimitWhenLeak) {
                //密码泄露需要转登陆
                new LastLoginPlatformSaver(mContext).clearData();
                mListener.onCancel(mInfo);
            } else {
                mListener.showLoading();
                mListener.onSuccess(mInfo);
            }
        }
    }

    /**
     * Implemented by the host screen, which owns the loading UI, the web view launch and the final
     * outcome of the login.
     */
    public interface IDealResultListener {
        void onError(int errorType, int errorCode, String errMsg, JSONObject resInfo);

        void onSuccess(UserTokenInfo info);

        void onCancel(UserTokenInfo info);

        void closeLoading();

        void showLoading();

        void toWebView(Bundle bundle, int requestCode);
    }

}
