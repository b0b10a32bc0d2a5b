package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SmsCodeInputView;

/**
 * 短信验证码登录 (qihoo_account_sms_phone_login_view).
 */
public class SmsPhoneLoginViewFragment extends ViewFragment implements ISmsPhoneLoginView {
    private PhoneInputView mPhone;
    private CaptchaInputView mCaptcha;
    private SmsCodeInputView mSmsCode;
    private ProtocolView mProtocol;
    private View mLoginBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View root = inflater.inflate(R.layout.qihoo_accounts_sms_phone_login, container, false);
        initTitleBar(root, args.getString("qihoo_account_phone_login_page_title"), R.string.qihoo_accounts_sms_login_title);
        mPhone = new PhoneInputView(this, root);
        mCaptcha = new CaptchaInputView(this, root);
        mSmsCode = new SmsCodeInputView(this, root, null);
        mProtocol = new ProtocolView(this, root, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
        mLoginBtn = root.findViewById(R.id.qihoo_accounts_login_btn);
        return root;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new SmsPhoneLoginPresenter();
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhone.showCountryCode(show);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String countryName, String phone) {
        mPhone.setCountryCode(countryCode);
        mPhone.setInputValue(phone);
    }

    @Override
    public void setPhoneNumber(String phone) {
        mPhone.setInputValue(phone);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhone.setCountryCode(countryCode);
    }

    @Override
    public void setCountryAction(UserActionCallback action) {
        mPhone.setCountryCodeClickAction(action);
    }

    @Override
    public void setSendSmsListener(UserActionCallback action) {
        mSmsCode.setSendSmsCodeAction(action);
    }

    @Override
    public void setLoginListener(final UserActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public String getPhoneNumber() {
        return mPhone.getInputValue();
    }

    @Override
    public String getCountryCode() {
        return mPhone.getCountryCode();
    }

    @Override
    public String getCaptcha() {
        return mCaptcha.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mSmsCode.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocol.isProtocolChecked();
    }

    @Override
    public void fillSmsCode(String code) {
        mSmsCode.setInputValue(code);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mSmsCode.showSmsCountdown120s();
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback refresh) {
        mCaptcha.showCaptcha(captcha);
        mCaptcha.setReCaptchAction(refresh);
    }
}
