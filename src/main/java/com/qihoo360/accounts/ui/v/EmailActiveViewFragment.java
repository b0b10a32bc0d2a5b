/*
 * Builds the email activation page. Once the page is inflated, the presenter fills in the address
 * the mail went to and attaches the actions for opening mail and going to login.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.EmailActivePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IEmailActiveView;

/**
 * 邮箱激活 (qihoo_account_register_email_active).
 */
public class EmailActiveViewFragment extends ViewFragment implements IEmailActiveView {
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_email_active, container, false);
        initTitleBar(mRoot, null, R.string.qihoo_accounts_email_active_title);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new EmailActivePresenter();
    }

    /**
     * Formats the address into the sent-message string resource. mRoot must already exist, so this
     * only works after onCreateView.
     */
    @Override
    public void showEmail(String email) {
        ((TextView) mRoot.findViewById(R.id.qihoo_accounts_email_active_address))
                .setText(getAppViewActivity().getString(R.string.qihoo_accounts_email_active_sent, email));
    }

    @Override
    public void setOpenMailAction(UserActionCallback action) {
        // Each call looks the view up again in mRoot before attaching the action.
        setAction(mRoot.findViewById(R.id.qihoo_accounts_email_active_open_mail), action);
    }

    @Override
    public void setLoginAction(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_login_btn), action);
    }
}
