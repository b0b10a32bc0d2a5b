/*
 * Listens for two account broadcasts and turns each into a listener call: an accounts-updated
 * event passes a reason and a changed-account value, and an operation-canceled event passes a
 * request serial number. Registration happens in the constructor, so each instance must be closed
 * to unregister its receiver; close ignores failures, including those from a second call.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 360账号管理器（AccountManager）状态监测
 */
public class QihooAmMonitor {

    private static final String TAG = "ACCOUNT.QihooAmMonitor";

    private final Context mContext;
    private final IQihooAmMonitorListener mListener;
    private final LocalReceiver mReceiver;

    public QihooAmMonitor(Context context, IQihooAmMonitorListener listener) {
        mContext = context;
        mListener = listener;
        mReceiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        filter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        // With no Handler argument, onReceive runs on the main thread, so listener calls arrive
        // there.
        mContext.registerReceiver(mReceiver, filter);
    }

    public final void close() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from reading the intent or from the listener is swallowed and never
            // leaves onReceive.
            try {
                final String action = intent.getAction();
                if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
                    // Missing extras default to 0, so the listener cannot tell an absent value
                    // from a zero.
                    final int reason = intent.getIntExtra("reason", 0);
                    final int account = intent.getIntExtra("key_accounts_changed_account", 0);
                    if (mListener != null) {
                        mListener.onAccountsChanged(reason, account);
                    }
                } else if ("com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action)) {
                    long sn = intent.getLongExtra("request_sn", 0L);
                    if (mListener != null) {
                        mListener.onOperationCanceled(sn);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

}
