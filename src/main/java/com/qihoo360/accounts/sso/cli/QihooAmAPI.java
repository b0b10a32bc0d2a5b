package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.sso.IQihooSsoListener;

/**
 * AccountManager同步接口封装
 */
public class QihooAmAPI {

    private static final String TAG = "ACCOUNT.QihooAmAPI";

    /**
     * Upper bound for the whole wait of waitReady; past it the call goes on as not connected.
     */
    private static int mWaitTime = 30 * 1000; // 30 secs

    public static final void setWaitTime(int millis) {
        mWaitTime = millis;
    }

    /**
     * Returns null when the service reports an error or disconnect instead of connecting.
     */
    public static final QihooAccount[] getAccounts(Context context) {
        QihooAccount[] accounts = null;
        LocalAm la = new LocalAm(context);
        try {
            la.waitReady();
            if (la.isSuccess()) {
                accounts = la.getAm().getAccounts();
            }
        } finally {
            // Closed in finally so the binding is released even if the call throws.
            la.getAm().close();
        }
        return accounts;
    }

    public static final boolean removeAccount(Context context, QihooAccount account) {
        LocalAm la = new LocalAm(context);
        try {
            la.waitReady();
            if (la.isSuccess()) {
                // True means the request was sent over a connected service, not that the removal
                // was confirmed.
                la.getAm().removeAccount(account);
                return true;
            }
        } finally {
            la.getAm().close();
        }
        return false;
    }

    public static final boolean attachAccount(Context context, QihooAccount account) {
        LocalAm la = new LocalAm(context);
        try {
            la.waitReady();
            if (la.isSuccess()) {
                la.getAm().attachAccount(account);
                return true;
            }
        } finally {
            la.getAm().close();
        }
        return false;
    }

    public static final boolean detachAccount(Context context, QihooAccount account) {
        LocalAm la = new LocalAm(context);
        try {
            la.waitReady();
            if (la.isSuccess()) {
                la.getAm().detachAccount(account);
                return true;
            }
        } finally {
            la.getAm().close();
        }
        return false;
    }

    private static class LocalAm implements IQihooSsoListener {

        private final QihooAccountManager mAm;

        private boolean mDone = false;
        private boolean mSuccess = false;

        LocalAm(Context context) {
            // Callbacks arrive on the main looper, so calling these blocking methods from the main
            // thread stalls until the wait times out, and then fails.
            mAm = new QihooAccountManager(context, this, context.getMainLooper());
        }

        void waitReady() {
            synchronized (this) {
                // Loops to ignore spurious wakeups and interrupts; returns once one of the service
                // callbacks sets mDone or mWaitTime has passed.
                long end = System.currentTimeMillis() + mWaitTime;
                long left;
                while (!mDone && (left = end - System.currentTimeMillis()) > 0) {
                    try {
                        this.wait(left);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        boolean isSuccess() {
            return mSuccess;
        }

        QihooAccountManager getAm() {
            return mAm;
        }

        @Override
        public void onServiceError(int reason) {
            // mDone is set under the lock before notifyAll so the waiting loop sees it once woken.
            synchronized (this) {
                mDone = true;
                this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected() {
            synchronized (this) {
                mDone = true;
                this.notifyAll();
            }
        }

        @Override
        public void onServiceConnected() {
            // mSuccess is written with mDone under the lock so isSuccess is true when waitReady
            // returns.
            synchronized (this) {
                mDone = true;
                mSuccess = true;
                this.notifyAll();
            }
        }

    }

}
