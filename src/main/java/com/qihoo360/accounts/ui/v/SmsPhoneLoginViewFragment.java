/*
 * Builds the SMS-code login screen on top of PhoneCodePage, whose bindPhoneCode wires the phone
 * and code inputs that mPhone and fillSmsCodeET use here. Below those inputs, AuthLoginInputView
 * shows rows for other login types. Those rows are driven by a second presenter from
 * createAuthPresenter, while SmsPhoneLoginPresenter handles the SMS login itself.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;

/**
 * 短信验证码登录 (qihoo_account_sms_phone_login_view).
 */
public class SmsPhoneLoginViewFragment extends PhoneCodePage implements ISmsPhoneLoginView, IAuthLoginView {
    private View mRoot;
    private AuthLoginInputView mAuthRows;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_sms_phone_login, container, false);
        // args is read without a null check, so this page needs a non-null argument Bundle.
        initTitleBar(mRoot, args.getString("qihoo_account_phone_login_page_title"), R.string.qihoo_accounts_sms_login_title);
        // Sets up the inherited phone and code fields; later calls to setLastLoginPhoneNumber and
        // fillSmsCode depend on them.
        bindPhoneCode(mRoot, args, true);
        mAuthRows = new AuthLoginInputView(this, mRoot);
        // The login rows are built for this page's view key from the same args.
        mAuthRows.updateView("qihoo_account_sms_phone_login_view", args);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new SmsPhoneLoginPresenter();
    }

    @Override
    protected AbsBasePresenter<?> createAuthPresenter() {
        return new AuthLoginByAutoCompleteInfoPresenter();
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthRows.setAuthClickListener(listener);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String countryName, String phone) {
        // Only the country code and the number are written into the phone field.
        mPhone.setCountryCode(countryCode);
        mPhone.setInputValue(phone);
    }

    @Override
    public void setLoginListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_login_btn), action);
    }

    @Override
    public void fillSmsCode(String code) {
        fillSmsCodeET(code);
    }
}
