/*
 * After a mobile number is bound, shows a toast with the bound number and passes the new account
 * to ManageLogin.store.
 */
package com.qihoo.pumpkinapp;

import android.widget.Toast;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;

public class MainBindMobileCallback implements BindMobileActionCallback {
    @Override
    public void bindMobileSuccess(AppViewActivity appViewActivity, UserTokenInfo userTokenInfo) {
        // A null token info does nothing: no toast appears and nothing is stored.
        if (userTokenInfo != null) {
            Toast.makeText(appViewActivity, "绑定成功 " + userTokenInfo.mMobile, Toast.LENGTH_SHORT).show();
            ManageLogin.store(appViewActivity, userTokenInfo.toQihooAccount());
        }
    }
}
