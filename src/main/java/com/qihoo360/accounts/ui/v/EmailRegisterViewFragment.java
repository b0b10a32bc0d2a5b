/*
 * Builds the email registration page from an account input used for the email, a password field, a
 * captcha input and the protocol box, and hands their values to EmailRegisterPresenter. The
 * presenter reads the fields when it runs the register action and shows a captcha bitmap with its
 * refresh action when one is needed. It can also switch to mobile registration through the
 * other-register link.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QihooAccountInputView;

/**
 * 邮箱注册 (qihoo_account_email_register).
 */
public class EmailRegisterViewFragment extends ViewFragment implements IEmailRegisterView {
    private QihooAccountInputView mEmail;
    private PasswordInputView mPassword;
    private CaptchaInputView mCaptcha;
    private ProtocolView mProtocol;
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_email_register, container, false);
        initTitleBar(mRoot, args.getString("qihoo_account_email_register_page_title"), R.string.qihoo_accounts_email_register_title);
        // A QihooAccountInputView serves as the email field; only its hint and input type are
        // changed here.
        mEmail = new QihooAccountInputView(this, mRoot);
        mEmail.getInputEditText().setHint(R.string.qihoo_accounts_email_hint);
        mEmail.getInputEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassword = new PasswordInputView(this, mRoot);
        mCaptcha = new CaptchaInputView(this, mRoot);
        // The license and privacy addresses come from the arguments, and getString gives null for
        // a missing key.
        mProtocol = new ProtocolView(this, mRoot, args.getString("qihoo_account_license_url"),
                args.getString("qihoo_account_privacy_url"));
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new EmailRegisterPresenter();
    }

    @Override
    public void setRegisterAction(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_register_btn), action);
    }

    @Override
    public void setMobileRegisterAction(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_other_register_link), action);
    }

    @Override
    public String getEmail() {
        return mEmail.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPassword.getInputValue();
    }

    @Override
    public String getCaptcha() {
        return mCaptcha.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocol.isProtocolChecked();
    }

    @Override
    public void showCaptcha(Bitmap captcha, UserActionCallback refresh) {
        // Both the bitmap and its refresh action are replaced on every call.
        mCaptcha.showCaptcha(captcha);
        mCaptcha.setReCaptchAction(refresh);
    }

    @Override
    public int getRegisterAccountColor() {
        // Returned as a resolved int color read from the protocol color resource, not as a
        // resource id.
        return ResourceReadUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_protocol_color);
    }
}
