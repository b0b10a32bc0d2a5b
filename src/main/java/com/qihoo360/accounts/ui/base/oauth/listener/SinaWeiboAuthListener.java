/*
 * Supplies Sina Weibo's fields for the oauthLogin request and its error type, on top of the shared
 * flow in BaseAuthListener.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博登录回调
 */
public class SinaWeiboAuthListener extends BaseAuthListener {

    public SinaWeiboAuthListener(Context context, Bundle params, AuthLoginListener authLoginListener) {
        super(context, params, authLoginListener);
    }
    
    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        Map<String, String> postParams = new HashMap<String, String>();
        String accessToken = params.get("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            postParams.put("access_token", accessToken);
        }
        // Weibo's uid is sent under the openid key, the same key QQAuthListener fills, and an
        // empty uid is left out.
        String uid = params.get("uid");
        if (!TextUtils.isEmpty(uid)) {
            postParams.put("openid", uid);
        }
        return postParams;
    }

    @Override
    protected int getErrorType() {
        // Type reported for Weibo platform errors other than type 30000.
        return 1006;
    }

}
