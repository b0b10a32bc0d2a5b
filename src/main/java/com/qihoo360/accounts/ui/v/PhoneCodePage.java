/*
 * Holds the phone, captcha, SMS code and optional protocol inputs that the phone pages share, and
 * provides the page-interface methods those pages use. A subclass calls bindPhoneCode from
 * onCreateView with its inflated root. Every other method reads the fields bindPhoneCode creates,
 * so none of them may run before it.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SmsCodeInputView;

/**
 * What the pages with a phone and its SMS code share: the country code and phone, the captcha the
 * server may ask for, the code with its countdown and, where there is one, the protocol box.
 */
abstract class PhoneCodePage extends ViewFragment {
    /**
     * Protected so subclasses can reach the widgets directly, as CompleteUserInfoViewFragment does
     * with mPhone's edit text.
     */
    protected PhoneInputView mPhone;
    protected CaptchaInputView mCaptcha;
    protected SmsCodeInputView mSmsCode;
    /**
     * Null unless bindPhoneCode got true; isProtocolChecked needs it, so it belongs to pages built
     * with true.
     */
    protected ProtocolView mProtocol;

    protected void bindPhoneCode(View root, Bundle args, boolean protocol) {
        mPhone = new PhoneInputView(this, root);
        mCaptcha = new CaptchaInputView(this, root);
        mSmsCode = new SmsCodeInputView(this, root, null);
        if (protocol) {
            mProtocol = new ProtocolView(this, root, args.getString("qihoo_account_license_url"),
                    args.getString("qihoo_account_privacy_url"));
        }
    }

    public void showCountrySelectView(boolean show) {
        mPhone.showCountryCode(show);
    }

    public void setPhoneNumber(String phone) {
        mPhone.setInputValue(phone);
    }

    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        // countryName is not shown; only the code reaches the input.
        mPhone.setCountryCode(countryCode);
    }

    public void setCountryAction(UserActionCallback action) {
        mPhone.setCountryCodeClickAction(action);
    }

    public void setSendSmsListener(UserActionCallback action) {
        mSmsCode.setSendSmsCodeAction(action);
    }

    public String getPhoneNumber() {
        return mPhone.getInputValue();
    }

    public String getCountryCode() {
        return mPhone.getCountryCode();
    }

    public String getCaptcha() {
        return mCaptcha.getInputValue();
    }

    public boolean isCaptchaVisiable() {
        return mCaptcha.isVisible();
    }

    public String getSmsCode() {
        return mSmsCode.getInputValue();
    }

    public boolean isProtocolChecked() {
        return mProtocol.isProtocolChecked();
    }

    /**
     * Fills the SMS code field with code, replacing what was typed.
     */
    public void fillSmsCodeET(String code) {
        mSmsCode.setInputValue(code);
    }

    public void showSendSmsCountDown120s() {
        mSmsCode.showSmsCountdown120s();
    }

    public void showCaptcha(Bitmap captcha, UserActionCallback refresh) {
        // Both the bitmap and its refresh action are replaced on every call.
        mCaptcha.showCaptcha(captcha);
        mCaptcha.setReCaptchAction(refresh);
    }
}
