/*
 * Supplies WeChat's field for the oauthLogin request and its error type, on top of
 * BaseAuthListener.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录回调
 */
public class WeixinAuthListener extends BaseAuthListener {

    public WeixinAuthListener(Context context, Bundle params, AuthLoginListener authLoginListener) {
        super(context, params, authLoginListener);
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> map) {
        // Only the authorization code is sent, not a token, and an absent or empty code leaves the
        // map empty.
        Map<String, String> params = new HashMap<String, String>();
        String code = map.get("code");
        if (!TextUtils.isEmpty(code)) {
            params.put("code", map.get("code"));
        }
        return params;
    }

    @Override
    protected int getErrorType() {
        return 1004;
    }

}
