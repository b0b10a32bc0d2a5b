/*
 * Builds either the account-password login page or the phone-password login page from one layout,
 * chosen by the constructor flag. Both pages share a password field, a captcha, a login button,
 * third-party login rows and a register link. The flag picks the account input, hides the unused
 * one, and picks the presenter. mAccount points at whichever account input is in use, so reading
 * and writing the account works on either page; the country methods need mPhoneInput, which only
 * the phone page builds.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.v.IPasswordLoginView;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.InputLayout;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;

/**
 * 账号密码登录 (qihoo_account_login_view) and 手机号密码登录 (qihoo_account_phone_pwd_login_view),
 * with a link to mobile registration.
 */
public class PasswordLoginViewFragment extends ViewFragment implements IPasswordLoginView, IAuthLoginView {
    /**
     * Fixed at construction. onCreateView, createPresenter and getAccount all branch on it.
     */
    private final boolean mPhone;
    /**
     * Set only on the phone page and null on the account page.
     */
    private PhoneInputView mPhoneInput;
    /**
     * Holds either mPhoneInput or a QihooAccountInputView, so setAccount writes through it on both
     * pages.
     */
    private InputLayout mAccount;
    private PasswordInputView mPassword;
    private CaptchaInputView mCaptcha;
    private View mLoginBtn;
    private AuthLoginInputView mAuthRows;

    /**
     * @param phone true for the phone page, whose account is the country code and number
     */
    public PasswordLoginViewFragment(boolean phone) {
        mPhone = phone;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle args) {
        View root = inflater.inflate(R.layout.qihoo_accounts_password_login, container, false);
        if (mPhone) {
            initTitleBar(root, args.getString("qihoo_accounts_phone_pwd_login_title"), R.string.qihoo_accounts_phone_pwd_login_title);
            mPhoneInput = new PhoneInputView(this, root);
            mAccount = mPhoneInput;
            // The layout holds both account inputs, and the one this page does not use is hidden.
            root.findViewById(R.id.qihoo_accounts_input_view_layout).setVisibility(View.GONE);
        } else {
            initTitleBar(root, args.getString("qihoo_accounts_account_login_title"), R.string.qihoo_accounts_account_login_title);
            mAccount = new QihooAccountInputView(this, root);
            root.findViewById(R.id.qihoo_accounts_phone_input_layout).setVisibility(View.GONE);
        }
        mPassword = new PasswordInputView(this, root);
        mCaptcha = new CaptchaInputView(this, root);
        mLoginBtn = root.findViewById(R.id.qihoo_accounts_login_btn);
        mAuthRows = new AuthLoginInputView(this, root);
        // The page name decides which auth rows are shown, and the arguments go along with it.
        mAuthRows.updateView(mPhone ? "qihoo_account_phone_pwd_login_view" : "qihoo_account_login_view", args);
        root.findViewById(R.id.qihoo_accounts_register_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register page is opened with this page's own arguments Bundle.
                showView("qihoo_account_mobile_register", args);
            }
        });
        return root;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return mPhone ? new PhonePasswordLoginPresenter() : new QihooAccountLoginPresenter();
    }

    @Override
    protected AbsBasePresenter<?> createAuthPresenter() {
        // A second presenter for the IAuthLoginView side of the page, alongside the password
        // presenter from createPresenter.
        return new AuthLoginByAutoCompleteInfoPresenter();
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mAuthRows.setAuthClickListener(listener);
    }

    @Override
    public void setLoginBtnOnClickListener(UserActionCallback action) {
        setAction(mLoginBtn, action);
    }

    @Override
    public String getAccount() {
        // On the phone page the account is the country code followed directly by the number, with
        // no separator: code c and number n give cn. On the account page the input is returned as
        // it is.
        return mPhone ? mPhoneInput.getCountryCode() + mPhoneInput.getInputValue() : mAccount.getInputValue();
    }

    @Override
    public String getPassword() {
        return mPassword.getInputValue();
    }

    @Override
    public void setAccount(String account) {
        mAccount.setInputValue(account);
    }

    @Override
    public void setPassword(String password) {
        mPassword.setInputValue(password);
    }

    @Override
    public String getCaptcha() {
        return mCaptcha.getInputValue();
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback refresh) {
        mCaptcha.showCaptcha(captcha);
        // Both the bitmap and its refresh action are replaced on every call.
        mCaptcha.setReCaptchAction(refresh);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInput.showCountryCode(show);
    }

    @Override
    public void setCountryAction(UserActionCallback action) {
        mPhoneInput.setCountryCodeClickAction(action);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        // countryName is not used; only the code reaches the input.
        mPhoneInput.setCountryCode(countryCode);
    }

    @Override
    public String getPhoneNumber() {
        // Returns the number without the country code, unlike getAccount on this page.
        return mPhoneInput.getInputValue();
    }
}
