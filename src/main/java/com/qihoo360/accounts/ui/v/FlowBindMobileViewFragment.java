package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;

/**
 * The start of the bind-mobile flow (qihoo_account_flow_bind_mobile): an empty page while the
 * account's security ways decide where to go.
 */
public class FlowBindMobileViewFragment extends ViewFragment implements ILoadingEmptyView {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Nothing to fill in: the presenter picks the next page while this empty layout shows.
        return inflater.inflate(R.layout.qihoo_accounts_loading_empty, container, false);
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new FlowBindMobilePresenter();
    }
}
