/*
 * Reads an oauthLogin response into the pending-completion token and openid, the user record and
 * the must-set flag that BaseAuthListener checks.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import org.json.JSONObject;

/**
 * 授权登录返回的用户信息
 */
public class RpcAuthInfo extends RpcResponseInfo {
    private String mAccessToken;
    private String mOpenId;
    private UserJsonInfo mBaseUseInfo;
    private boolean mMustSetInfo = false;

    @Override
    public void from(JSONObject obj) {
        super.from(obj);
        if (obj == null) {
            return;
        }
        // token_info is optional: without it the token and openid stay null, and with it a missing
        // key gives an empty string from optString.
        JSONObject jsonObject = obj.optJSONObject("token_info");
        if (jsonObject != null) {
            mAccessToken = jsonObject.optString("access_token");
            mOpenId = jsonObject.optString("openid");
        }
        mBaseUseInfo = new UserJsonInfo("user");
        // The user record is read from the whole response and gets the response cookies only when
        // its errno is 0.
        mBaseUseInfo.from(obj);
        if (mBaseUseInfo != null && mBaseUseInfo.errno == 0) {
            mBaseUseInfo.updateUserCookie(getCookies());
        }
        mMustSetInfo = obj.optBoolean("must", false);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public UserTokenInfo getUserInfo() {
        if (mBaseUseInfo != null) {
            // mBaseUseInfo is null only before from has run.
            return mBaseUseInfo.toUserTokenInfo("");
        }
        return null;
    }
    
    public boolean isMustSetInfo() {
        return mMustSetInfo;
    }
}
