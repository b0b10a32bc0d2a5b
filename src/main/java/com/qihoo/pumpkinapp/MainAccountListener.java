/*
 * Login and registration callbacks for the account UI. Both success paths pass the account to
 * ManageLogin.store, and a successful login also broadcasts the account as JSON so that
 * MainActivity can forward it to Flutter.
 */
package com.qihoo.pumpkinapp;

import android.content.Intent;
import android.util.Log;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

public class MainAccountListener implements IAccountListener {
    /**
     * Must equal the IntentFilter action that MainActivity registers for its login event stream,
     * or login events never reach Flutter.
     */
    private static final String LOGIN_SUCCESS = "com.qihoo.pumpkinapp/login.success";

    @Override
    public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
        ManageLogin.store(activity, userTokenInfo.toQihooAccount());
        Log.d("MainAccountListener", userTokenInfo.toQihooAccount().toString());
        Intent intent = new Intent();
        intent.putExtra("com.qihoo.pumpkinapp.userinfo", userTokenInfo.toQihooAccount().toJSONObject().toString());
        intent.setAction(LOGIN_SUCCESS);
        // Restricting the broadcast to this package keeps other apps from receiving the account
        // JSON.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        Log.d("MainAccountListener", " ============ handleLoginSuccess");
        return false;
    }

    @Override
    public boolean handleLoginError(int code, int subCode, String message) {
        return false;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo userTokenInfo) {
        // Registration stores the account but sends no broadcast, so the Flutter login stream gets
        // no event for it.
        ManageLogin.store(activity, userTokenInfo.toQihooAccount());
        Log.d("MainAccountListener", " ============ handleRegisterSuccess");
        return false;
    }

    @Override
    public boolean handleRegisterError(int code, int subCode, String message) {
        return false;
    }

}
