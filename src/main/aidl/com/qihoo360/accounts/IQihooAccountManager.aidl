package com.qihoo360.accounts;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.IQihooAmResponse;

/** The sign-on service's binder: the accounts it keeps for the apps that may read or write them. */
interface IQihooAccountManager {
    void authClient(String pkg, IQihooAmResponse response);
    boolean isAlive();
    QihooAccount[] getAccounts(String pkg, IQihooAmResponse response);
    void addAccount(in Bundle params, String pkg, IQihooAmResponse response);
    void removeAccount(in QihooAccount account, String pkg, IQihooAmResponse response);
    boolean attachAccount(in QihooAccount account, String pkg, IQihooAmResponse response);
    boolean detachAccount(in QihooAccount account, String pkg, IQihooAmResponse response);
    String getUserData(in QihooAccount account, String key, String pkg, IQihooAmResponse response);
    void setUserData(in QihooAccount account, String key, String value, String pkg, IQihooAmResponse response);
}
