/*
 * Hosts one page of the account activity. create builds the root view, then the main presenter
 * and, if the subclass supplies one, the auth presenter. It gives each presenter the activity,
 * this fragment as its view and the activity as its jump manager, then calls onCreate with the
 * page arguments. The package-private resume, stop, destroy, onActivityResult and onBackPress
 * calls are passed to the presenters in the order they were added. create must run before anything
 * that uses mActivity, such as initTitleBar or showView.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the account activity: its view and its presenter, whose life-cycle it drives. The
 * subclass is the presenter's view.
 */
public abstract class ViewFragment {
    /**
     * Null until create runs.
     */
    private AppViewActivity mActivity;
    private View mRootView;
    private final List<AbsBasePresenter<?>> mPresenters = new ArrayList<AbsBasePresenter<?>>();
    /**
     * These two fields are package-private and are never assigned in this class; mRequestCode
     * starts at -1.
     */
    String mKey;
    int mRequestCode = -1;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args);

    protected abstract AbsBasePresenter<?> createPresenter();

    /**
     * The presenter of the page's third-party login entries, if it has them (the page is then its
     * IAuthLoginView too).
     */
    protected AbsBasePresenter<?> createAuthPresenter() {
        return null;
    }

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
        // Tapping the back button acts like the activity's own back key instead of closing the
        // page directly.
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
        // Opens the page without clearing the top, so it stacks above this one.
        mActivity.jump(viewKey, args, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final View create(AppViewActivity activity, ViewGroup container, Bundle args) {
        mActivity = activity;
        // The view is built before any presenter exists, so presenter onCreate can already find
        // the views it needs.
        mRootView = onCreateView(activity.getLayoutInflater(), container, args);
        // The main presenter is added first, so it is created, resumed and asked about back
        // presses before the auth presenter.
        mPresenters.add(createPresenter());
        AbsBasePresenter<?> auth = createAuthPresenter();
        if (auth != null) {
            mPresenters.add(auth);
        }
        // The raw type lets this fragment be passed as the view to presenters whose view types
        // differ and are known only to the subclass. Every setter runs before onCreate, so
        // onCreate can use the activity, the view and the jump manager.
        for (AbsBasePresenter presenter : mPresenters) {
            presenter.setActivity(activity);
            presenter.setView(this);
            presenter.setJumpManager(activity);
            presenter.onCreate(args);
        }
        return mRootView;
    }

    void resume() {
        for (AbsBasePresenter<?> presenter : mPresenters) {
            presenter.onResume();
        }
    }

    void stop() {
        for (AbsBasePresenter<?> presenter : mPresenters) {
            presenter.onStop();
        }
    }

    void destroy() {
        for (AbsBasePresenter<?> presenter : mPresenters) {
            presenter.onDestroy();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbsBasePresenter<?> presenter : mPresenters) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    boolean onBackPress() {
        for (AbsBasePresenter<?> presenter : mPresenters) {
            // The first presenter that consumes the back press ends the loop, so the auth
            // presenter is asked only when the main one declines. Returning false lets the caller
            // handle the back press itself.
            if (presenter.onBackPress()) {
                return true;
            }
        }
        return false;
    }
}
