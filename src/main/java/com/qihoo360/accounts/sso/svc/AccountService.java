/*
 * Android service that hands its lifecycle to AccountServiceImplement: the implementation is built
 * and started in onCreate, answers onBind, and is torn down in onDestroy before the service
 * itself.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

/**
 * The sign-on service that clients bind by name; AccountServiceImplement does its work.
 */
public class AccountService extends Service {
    private AccountServiceImplement mImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        // onBind reads this field, so it must be set here before any bind.
        mImpl = new AccountServiceImplement(this);
        mImpl.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mImpl.onBind(intent);
    }

    @Override
    public void onDestroy() {
        mImpl.onDestroy();
        super.onDestroy();
    }
}
