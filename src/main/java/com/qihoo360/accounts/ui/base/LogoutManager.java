/*
 * Tells the server to end an account's session by sending the account's mQ and mT as the Q and T
 * cookies of CommonAccount.logout through QucRpc, and reports the outcome to an ILogoutListener.
 * onStart fires before the request is made. A successful RPC calls onSuccess. An RPC error calls
 * onError, unless the listener asks for a forced logout, in which case it also calls onSuccess.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends an account's session at the server (CommonAccount.logout with its Q/T).
 */
public class LogoutManager {
    public interface ILogoutListener {
        void onStart();

        void onSuccess();

        void onError(int type, int errno, String errmsg, RpcResponseInfo info);

        /** True: the account counts as logged out even when the server can't be told. */
        boolean isForceLogout();
    }

    public void logout(Activity activity, QihooAccount account, final ILogoutListener listener) {
        // onStart runs synchronously before the request is built, so a listener can show progress
        // before any result arrives.
        listener.onStart();
        // The request sends no parameters and identifies the account only by these two cookies, so
        // account must be non-null.
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", account.mQ);
        cookies.put("T", account.mT);
        new QucRpc(activity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                listener.onSuccess();
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
                // For a forced-logout listener every RPC error is turned into onSuccess, so its
                // onError is never called.
                if (listener.isForceLogout()) {
                    listener.onSuccess();
                } else {
                    listener.onError(type, errno, errmsg, info);
                }
            }
        }).request("CommonAccount.logout", null, cookies);
    }
}
