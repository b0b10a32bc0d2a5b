package com.qihoo360.accounts.sso.cli;

/**
 * What QihooAmMonitor hears from the account service: a changed account (reason 1 added,
 * 2 removed, 3 updated, 4 user data; the account's hash code) and a cancelled request.
 */
public interface IQihooAmMonitorListener {
    /**
     * op is one of the reason codes above; accountHash is the changed account's hash code.
     */
    void onAccountsChanged(int op, int accountHash);

    void onOperationCanceled(long requestId);
}
