/*
 * Builds the mobile registration page from PhoneCodePage's inputs with the protocol box, plus a
 * password field, a register button and a link to email registration that the presenter can hide.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.widget.PasswordInputView;

/**
 * 手机号注册 (qihoo_account_mobile_register).
 */
public class MobileRegisterViewFragment extends PhoneCodePage implements IMobileRegisterView {
    private PasswordInputView mPassword;
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_mobile_register, container, false);
        initTitleBar(mRoot, args.getString("qihoo_account_mobile_register_page_title"), R.string.qihoo_accounts_mobile_register_title);
        // Passing true is what creates mProtocol, so isProtocolChecked can be read on this page.
        bindPhoneCode(mRoot, args, true);
        mPassword = new PasswordInputView(this, mRoot);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new MobileRegisterPresenter();
    }

    @Override
    public void setRegisterAction(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_register_btn), action);
    }

    @Override
    public void showEmailRegisterLink(boolean show, UserActionCallback action) {
        // The action is attached whether or not the link is shown, and each call sets both the
        // visibility and the action.
        View link = mRoot.findViewById(R.id.qihoo_accounts_other_register_link);
        link.setVisibility(show ? View.VISIBLE : View.GONE);
        setAction(link, action);
    }

    @Override
    public String getNewPassword() {
        return mPassword.getInputValue();
    }

    @Override
    public int getRegisterAccountColor() {
        // Returns the same resolved protocol color as the email registration page.
        return ResourceReadUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_protocol_color);
    }
}
