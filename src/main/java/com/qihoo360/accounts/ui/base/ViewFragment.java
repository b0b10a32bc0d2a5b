package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/**
 * One page of the account activity: its view and its presenter, whose life-cycle it drives. The
 * subclass is the presenter's view.
 */
public abstract class ViewFragment {
    private AppViewActivity mActivity;
    private View mRootView;
    private AbsBasePresenter<?> mPresenter;
    String mKey;
    int mRequestCode = -1;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args);

    protected abstract AbsBasePresenter<?> createPresenter();

    public AppViewActivity getAppViewActivity() {
        return mActivity;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Fills the page's title bar: the title from the arguments (else the default) and a back
     * button that closes the page.
     */
    protected void initTitleBar(View root, String title, int defaultTitle) {
        ((TextView) root.findViewById(R.id.qihoo_accounts_title)).setText(
                TextUtils.isEmpty(title) ? mActivity.getString(defaultTitle) : title);
        root.findViewById(R.id.qihoo_accounts_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /** A tap on the view does the action. */
    protected static void setAction(View view, final UserActionCallback action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    public void showView(String viewKey, Bundle args) {
        mActivity.jump(viewKey, args, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final View create(AppViewActivity activity, ViewGroup container, Bundle args) {
        mActivity = activity;
        mRootView = onCreateView(activity.getLayoutInflater(), container, args);
        mPresenter = createPresenter();
        AbsBasePresenter presenter = mPresenter;
        presenter.setActivity(activity);
        presenter.setView(this);
        presenter.setJumpManager(activity);
        presenter.onCreate(args);
        return mRootView;
    }

    void resume() {
        mPresenter.onResume();
    }

    void stop() {
        mPresenter.onStop();
    }

    void destroy() {
        mPresenter.onDestroy();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    boolean onBackPress() {
        return mPresenter.onBackPress();
    }
}
