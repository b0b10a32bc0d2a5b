/*
 * Holds the view, activity and navigation handle that every presenter shares, and gives empty
 * lifecycle hooks for subclasses to override. setActivity, setView and setJumpManager must be
 * called before use. onDestroy clears the view and activity, so subclass callbacks check mActivity
 * for null. Navigation goes through IJump and does nothing when no IJump is set.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IJump;

/**
 * presenter 的抽象基类
 */
public abstract class AbsBasePresenter<VIEW> {
    
    protected VIEW mView;
    protected IJump mJump;
    protected AppViewActivity mActivity;

    public void setActivity(AppViewActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setView(VIEW mView) {
        this.mView = mView;
    }

    /**
     * view 销毁时需要调用该方法
     */
    public void onDestroy() {
        mView = null;
        mActivity = null;
    }

    public void setJumpManager(IJump jump) {
        mJump = jump;
    }

    public IJump getJumpManager() {
        return mJump;
    }

    public void showView(String view, Bundle args, boolean clearTop) {
        if (mJump != null) {
            mJump.jump(view, args, clearTop);
        }
    }

    public void showView(String view, Bundle args, int requestCode) {
        if (mJump != null) {
            mJump.jump(view, args, requestCode);
        }
    }

    public void showView(String view, Bundle args) {
        // Same as the three-argument form with clearTop false.
        showView(view, args, false);
    }
    
    public void toWebView(Bundle args, int requestCode) {
        if (mJump != null) {
            // Always opens the fixed qihoo_account_web_view screen with the caller's request code.
            mJump.jump("qihoo_account_web_view", args, requestCode);
        }
    }

    public void onCreate(Bundle bundle) {
    }

    public void onResume() {
    }

    /**
     * 在activity中，需要在onActivityResult中调用该方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 需要对返回键做特殊处理时可以重载，返回true 表示已经处理了，false 表示没有处理，继续默认操作
     *
     * @return boolean
     */  
    public boolean onBackPress() {
        return false;
    }

    public void onStop() {
    }
}
