/*
 * Supplies QQ's fields for the oauthLogin request and QQ's error type, while BaseAuthListener runs
 * the shared login flow.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * qq登录的回调
 */
public class QQAuthListener extends BaseAuthListener {

    public QQAuthListener(Context context, Bundle params, AuthLoginListener authLoginListener) {
        super(context, params, authLoginListener);
    }
    
    @Override
    protected Map<String, String> parseParams(Map<String, String> map) {
        // Copies access_token and openid under their own names and leaves out any that are missing
        // or empty, so an empty map adds nothing to the request.
        Map<String, String> params = new HashMap<String, String>();
        String accessToken = map.get("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        String oauthId = map.get("openid");
        if (!TextUtils.isEmpty(oauthId)) {
            params.put("openid", oauthId);
        }
        return params;
    }

    @Override
    protected int getErrorType() {
        // Type reported for QQ platform errors other than type 30000.
        return 1005;
    }

}
