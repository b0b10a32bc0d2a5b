/*
 * Gives DirectAuthLoginPresenter a bare loading layout to run behind. No view of the page is wired
 * to the presenter.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;

/**
 * The direct third-party login (qihoo_account_direct_auth_login_view): no entries of its own; the
 * login of "qihoo_accounts_auth_login_type" starts when it shows.
 */
public class DirectAuthLoginViewFragment extends ViewFragment implements IAuthLoginView {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return inflater.inflate(R.layout.qihoo_accounts_loading_empty, container, false);
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new DirectAuthLoginPresenter();
    }

    /**
     * The page has no login entries to attach a click listener to, so the listener is not kept.
     */
    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
    }
}
