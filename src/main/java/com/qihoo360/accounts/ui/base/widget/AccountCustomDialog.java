/*
 * Shows a dialog that either reports itself or dismisses itself when a set time passes while it is
 * still up. show posts mTimeoutRunnable on a main-looper Handler to run after mTimeout
 * milliseconds, and dismiss withdraws it.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A dialog that can time out: when it is still showing after the timeout, its timeout listener is
 * told (or, without one, it is dismissed).
 */
public class AccountCustomDialog extends Dialog {
    public interface ITimeoutListener {
        void onTimeout(Dialog dialog);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mTimeout;
    private ITimeoutListener mTimeoutListener;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A dialog that has been hidden but not dismissed still has its runnable pending, so
            // this check keeps the runnable from acting then.
            if (!isShowing()) {
                return;
            }
            // The listener path does not dismiss the dialog, so closing it is left to the
            // listener.
            if (mTimeoutListener != null) {
                mTimeoutListener.onTimeout(AccountCustomDialog.this);
            } else {
                dismiss();
            }
        }
    };

    public AccountCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setTimeout(long timeoutMillis) {
        mTimeout = timeoutMillis;
    }

    public void setTimeoutListener(ITimeoutListener listener) {
        mTimeoutListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Zero or a negative value means no timeout. Removing the runnable first restarts the
        // clock: with 3000, showing again after 2000 ms moves the timeout to 3000 ms from that
        // second show.
        if (mTimeout > 0) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mHandler.postDelayed(mTimeoutRunnable, mTimeout);
        }
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        super.dismiss();
    }
}
