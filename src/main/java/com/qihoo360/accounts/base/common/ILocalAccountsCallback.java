package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * The host app's own copy of the sign-on accounts, kept in step with the service and read back
 * when the service's store is empty.
 */
public interface ILocalAccountsCallback {
    /**
     * The service calls these so the host's copy follows every account it adds and removes.
     */
    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);

    QihooAccount[] getSavedAccounts(Context context);

    boolean isAccountSaved(Context context, QihooAccount account);
}
