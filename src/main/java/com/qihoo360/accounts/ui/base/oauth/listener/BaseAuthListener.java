/*
 * Bridges a social platform's authorization callbacks to the account server and then back to an
 * AuthLoginListener. The constructor reads the login options from the Bundle once. onComplete
 * reports the raw platform result first, then merges those options with the subclass's parseParams
 * output and posts them as the CommonAccount.oauthLogin call. The parsed RpcAuthInfo decides
 * between asking for more user info and a finished login. RPC failures, platform errors, cancels
 * and stops are passed on as they arrive, and every callback does nothing when no
 * AuthLoginListener was given.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.SocializeException;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAuthListener implements AuthListener {
    
    /**
     * These defaults are always overwritten by initParams, which puts them back itself when the
     * Bundle holds nothing usable.
     */
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String mIsSkip = "0";
    private AuthLoginListener mAuthLoginListener;
    private Context mContext;
    
    public BaseAuthListener(Context context, Bundle params, AuthLoginListener authLoginListener) {
        mContext = context;
        initParams(params);
        mAuthLoginListener = authLoginListener;
    }
    
    /**
     * params must not be null, because each read calls getString on it directly.
     */
    private void initParams(Bundle params) {
        //要获取的头像尺寸类型，默认为 s
        mHeadType = params.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        
        //要获取的字段，多个用逗号分隔
        mFields = params.getString("oauth_user_info_fields");
        // The oauth-specific key wins, and the general user_info_fields key is read only when the
        // first one is empty.
        if (TextUtils.isEmpty(mFields)) {
            mFields = params.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        //是否跳过补全信息界面
        String isSkip = params.getString("socialize_login_set_userinfo");
        if (TextUtils.isEmpty(isSkip)) {
            isSkip = "0";
        }
        // Only the exact string "1" turns skipping on, so "true" or "2" both become "0".
        mIsSkip = isSkip.equals("1") ? "1" : "0";
    }

    @Override
    public void onComplete(final String platform, int action, Map<String, String> data) {
        if (mAuthLoginListener == null) {
            return;
        }
        // The listener hears of the raw platform result before the server round trip starts, so it
        // can show progress while the RPC runs.
        mAuthLoginListener.onAuthComplete(platform, action, data);
        QucRpc rpc = new QucRpc(mContext, ClientAuthKey.getInstance(), 
                new IQucRpcListener() {
                    @Override
                    public void onRpcSuccess(RpcResponseInfo info) {
                        RpcAuthInfo authInfo = (RpcAuthInfo) info;
                        String accessToken = authInfo.getAccessToken();
                        String openId = authInfo.getOpenId();
                        // A non-empty access token from token_info means the server wants the
                        // account completed first; otherwise the response holds a finished user
                        // record.
                        if (!TextUtils.isEmpty(accessToken)) {
                            mAuthLoginListener.onNeedCompleteInfo(accessToken, openId, authInfo.isMustSetInfo(), platform);
                        } else {
                            mAuthLoginListener.onLoginSuccess(platform, authInfo.getUserInfo());
                        }
                    }
                    
                    @Override
                    public void onRpcError(int type, int code, String errMsg,
                            RpcResponseInfo info) {
                        mAuthLoginListener.onLoginError(type, code, errMsg);
                    }
                });
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("platform", platform);
        postParams.put("skip_fill", mIsSkip);
        postParams.put("head_type", mHeadType);
        postParams.put("fields", mFields);
        // These are added last, so a platform key named platform, skip_fill, head_type or fields
        // would replace the value set above.
        postParams.putAll(parseParams(data));
        rpc.request("CommonAccount.oauthLogin", 
                postParams, null, null,
                new QucRpc.RpcParserListener() {
                    @Override
                    public RpcResponseInfo parser(String response) {
                        RpcAuthInfo authInfo = new RpcAuthInfo();
                        // When the body cannot be parsed into an RpcAuthInfo, null is returned
                        // instead of a half-filled object.
                        if (authInfo.from(response)) {
                            return authInfo;
                        }
                        return null;
                    }
                });
    }
    
    /**
     * 将各个平台返回的token转换成统一的参数
     */
    protected abstract Map<String, String> parseParams(Map<String, String> params);
    
    protected abstract int getErrorType();

    @Override
    public void onError(String platform, int action, SocializeException e) {
        if (mAuthLoginListener == null) {
            return;
        }
        // Platform errors of type 30000 are reported as type 10003 with the platform's own code,
        // and all others use the subclass's type, such as 1005 for QQ.
        if (e.getErrorType() == 30000) {
            mAuthLoginListener.onLoginError(10003, 
                    e.getErrorCode(), e.getMessage());
        } else {
            mAuthLoginListener.onLoginError(getErrorType(), e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void onCancel(String platform, int action) {
        if (mAuthLoginListener == null) {
            return;
        }
        mAuthLoginListener.onCancel(platform);
    }

    @Override
    public void onStop(String platform) {
        if (mAuthLoginListener == null) {
            return;
        }
        mAuthLoginListener.onStop(platform);
    }
}
