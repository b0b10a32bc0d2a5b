package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * A store of accounts shared with other apps; results arrive through the listener.
 */
public interface IAccountManager {
    /**
     * Results come through this callback rather than as return values, so the caller carries on in
     * onResult.
     */
    interface IAccountManagerListener<T> {
        void onResult(T result);
    }

    void getAccounts(Context context, IAccountManagerListener<QihooAccount[]> listener);

    /**
     * The Boolean tells the caller whether the store took the change.
     */
    void addAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);

    void deleteAccounts(Context context, QihooAccount account, IAccountManagerListener<Boolean> listener);
}
