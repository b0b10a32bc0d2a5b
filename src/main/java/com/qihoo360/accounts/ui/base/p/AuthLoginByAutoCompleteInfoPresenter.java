package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party login that completes a new user's account by itself: when the server asks for the
 * account to be completed and does not insist, it asks again with the info skipped
 * (skip_fill 1) and logs in; when it insists, the complete-info page opens. Serves the login
 * entries of the login pages.
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {
    private Bundle mArgs;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // These are kept so the page's options pass on to the complete-info page and to the login
        // request.
        mArgs = args;
    }

    @Override
    public void onNeedCompleteInfo(String accessToken, String openId, boolean mustSetInfo, final String platform) {
        if (mustSetInfo) {
            closeDialog();
            // The complete-info arguments are merged into this page's own Bundle. The next page
            // keeps this page's options, and this Bundle is changed too.
            mArgs.putAll(CompleteUserInfoPresenter.generateArgs(accessToken, openId, true, platform));
            showView("qihoo_account_complete_user_info", mArgs);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("skip_fill", "1");
        params.put("access_token", accessToken);
        params.put("openid", openId);
        // s is the head icon size when the arguments name none.
        params.put("head_type", mArgs.getString("user_head_icon_size", "s"));
        String fields = mArgs.getString("oauth_user_info_fields");
        // The OAuth-specific fields win. When they are empty, the page's user_info_fields are
        // used.
        params.put("fields", TextUtils.isEmpty(fields) ? mArgs.getString("user_info_fields") : fields);
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // This cast relies on the parser below, which only returns RpcAuthInfo.
                onLoginSuccess(platform, ((RpcAuthInfo) info).getUserInfo());
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
                onLoginError(type, errno, errmsg);
            }
        }).request("CommonAccount.oauthLogin", params, null, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String json) {
                RpcAuthInfo info = new RpcAuthInfo();
                // A response RpcAuthInfo cannot read becomes null instead of a half-filled info.
                return info.from(json) ? info : null;
            }
        });
    }
}
