package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SmsCodeInputView;

/**
 * 手机号注册 (qihoo_account_mobile_register).
 */
public class MobileRegisterViewFragment extends ViewFragment implements IMobileRegisterView {
    private PhoneInputView mPhone;
    private CaptchaInputView mCaptcha;
    private SmsCodeInputView mSmsCode;
    private PasswordInputView mPassword;
    private ProtocolView mProtocol;
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_mobile_register, container, false);
        initTitleBar(mRoot, args.getString("qihoo_account_mobile_register_page_title"), R.string.qihoo_accounts_mobile_register_title);
        mPhone = new PhoneInputView(this, mRoot);
        mCaptcha = new CaptchaInputView(this, mRoot);
        mSmsCode = new SmsCodeInputView(this, mRoot, null);
        mPassword = new PasswordInputView(this, mRoot);
        mProtocol = new ProtocolView(this, mRoot, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new MobileRegisterPresenter();
    }

    static void onClick(View view, final UserActionCallback action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhone.showCountryCode(show);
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
    public void setRegisterAction(UserActionCallback action) {
        onClick(mRoot.findViewById(R.id.qihoo_accounts_register_btn), action);
    }

    @Override
    public void showEmailRegisterLink(boolean show, UserActionCallback action) {
        View link = mRoot.findViewById(R.id.qihoo_accounts_other_register_link);
        link.setVisibility(show ? View.VISIBLE : View.GONE);
        onClick(link, action);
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
    public String getNewPassword() {
        return mPassword.getInputValue();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptcha.isVisible();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocol.isProtocolChecked();
    }

    @Override
    public void fillSmsCodeET(String code) {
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

    @Override
    public int getRegisterAccountColor() {
        return ResourceReadUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_protocol_color);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhone.setCountryCode(countryCode);
    }
}
