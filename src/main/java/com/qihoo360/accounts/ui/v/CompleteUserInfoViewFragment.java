/*
 * Builds the complete-profile page: PhoneCodePage's phone, captcha and SMS code inputs, plus a
 * password field that starts hidden and a skip button. Most ICompleteUserInfoView calls are
 * forwarded to the shared PhoneCodePage methods under that interface's names. The presenter learns
 * that the phone field lost focus through mPhoneFocusLost.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.PasswordInputView;

/**
 * 完善资料 (qihoo_account_complete_user_info).
 */
public class CompleteUserInfoViewFragment extends PhoneCodePage implements ICompleteUserInfoView {
    private PasswordInputView mPassword;
    /**
     * Set by the presenter and null until then; losing focus before it is set does nothing.
     */
    private UserActionCallback mPhoneFocusLost;
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_complete_user_info, container, false);
        initTitleBar(mRoot, null, R.string.qihoo_accounts_complete_user_info_title);
        bindPhoneCode(mRoot, args, false);
        mPassword = new PasswordInputView(this, mRoot);
        // Stays hidden until the presenter calls showPasswordView(true).
        mPassword.setVisibility(View.GONE);
        // Only a loss of focus calls the action; gaining focus is ignored.
        EditTextUtil.setOnFocusChangeListener(mPhone.getInputEditText(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mPhoneFocusLost != null) {
                    mPhoneFocusLost.call();
                }
            }
        });
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new CompleteUserInfoPresenter();
    }

    @Override
    public void setPhoneFocusChangeListener(UserActionCallback action) {
        mPhoneFocusLost = action;
    }

    @Override
    public void setSendSmsCodeListener(UserActionCallback action) {
        setSendSmsListener(action);
    }

    @Override
    public void setCompleteUserInfoListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_commit_btn), action);
    }

    @Override
    public void setJumpClickListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_skip_btn), action);
    }

    @Override
    public void setSelectCountryListener(UserActionCallback action) {
        setCountryAction(action);
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // visibility is a View constant such as View.GONE and is passed straight through.
        mRoot.findViewById(R.id.qihoo_accounts_skip_btn).setVisibility(visibility);
    }

    @Override
    public String getPassword() {
        return mPassword.getInputValue();
    }

    @Override
    public void showPasswordView(boolean show) {
        mPassword.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSmsCountdown() {
        showSendSmsCountDown120s();
    }

    @Override
    public void showCountry(String countryCode, String countryName) {
        // The country name is not shown, because updateSelectedCountryInfo only sets the code.
        updateSelectedCountryInfo(countryCode, countryName);
    }
}
