/*
 * Builds the password recovery page. It uses the shared phone, captcha and SMS code inputs, a
 * new-password field, a commit button for the reset and a link to other ways of recovery, all
 * wired to FindPwdPresenter's actions.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;

/**
 * 找回密码 (qihoo_account_find_pwd).
 */
public class FindPwdViewFragment extends PhoneCodePage implements IFindPwdView {
    private PasswordInputView mPassword;
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_find_pwd, container, false);
        initTitleBar(mRoot, null, R.string.qihoo_accounts_webview_findpwd);
        // This page has no protocol box, so mProtocol stays null.
        bindPhoneCode(mRoot, args, false);
        mPassword = new PasswordInputView(this, mRoot);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new FindPwdPresenter();
    }

    @Override
    public void setResetPasswordListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_commit_btn), action);
    }

    @Override
    public void setOtherWaysAction(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_other_ways_link), action);
    }

    @Override
    public String getNewPassword() {
        return mPassword.getInputValue();
    }
}
