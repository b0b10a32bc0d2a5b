package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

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
