/*
 * Fetches the current user record for a session held as Q and T cookies and reports it through
 * IRefreshListener. Optional sso_tag and scene values come from the setters and are read when
 * refresh runs, so they must be set before it. A success keeps the old Q/T when the server sends
 * no new pair.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新用户信息 (CommonAccount.getUserInfo) with the Q/T cookies of a session: the user as the server
 * now has it. errno 1010 (onInvalidQT) means the server no longer accepts the Q/T; an empty Q or T
 * is answered the same way without asking it.
 */
public class RefreshUser {
    public static final int ERRNO_INVALID_QT = 1010;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IRefreshListener mListener;
    private String mSsoTag;
    private String mScene;

    public RefreshUser(Context context, ClientAuthKey authKey, IRefreshListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void setSsoTag(String ssoTag) {
        mSsoTag = ssoTag;
    }

    public void setGetUserInfoScene(String scene) {
        mScene = scene;
    }

    public void refresh(String u, String q, String t) {
        // Leaves head_type and fields as null.
        refresh(u, q, t, null, null);
    }

    public void refresh(final String u, String q, String t, String headType, String fields) {
        // The Q/T check comes before the network check, so an empty cookie is reported as invalid
        // even while offline.
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            mListener.onInvalidQT(10000, ERRNO_INVALID_QT, "登录状态已失效");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onRefreshError(10002, 20100, null);
            return;
        }
        Map<String, String> cookies = new HashMap<String, String>();
        // The session goes as cookies named Q and T, not as form parameters.
        cookies.put("Q", q);
        cookies.put("T", t);
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.getUserInfo").cookie(cookies)
                .params("head_type", headType).params("fields", fields).params("sso_tag", mSsoTag)
                .params("scene", mScene);
        final String oldQ = q;
        final String oldT = t;
        new UserInfoRequest(mContext, rpc) {
            @Override
            void onUser(UserJsonInfo info) {
                // If either new value is missing, both old ones are kept, so the pair is never
                // mixed from two sessions.
                if (TextUtils.isEmpty(info.q) || TextUtils.isEmpty(info.t)) {
                    info.q = oldQ;
                    info.t = oldT;
                }
                // u is passed straight through as the account name of the result.
                mListener.onRefreshSuccess(info.toUserTokenInfo(u));
            }

            @Override
            void onServerError(int errno, String errmsg, JSONObject errDetail) {
                // Only 1010 is treated as a lost session, and any other errno is an ordinary
                // refresh error with type 10000.
                if (errno == ERRNO_INVALID_QT) {
                    mListener.onInvalidQT(10000, errno, errmsg);
                } else {
                    mListener.onRefreshError(10000, errno, errmsg);
                }
            }

            @Override
            void onError(int type, int errno, String errmsg) {
                mListener.onRefreshError(type, errno, errmsg);
            }
        }.execute();
    }
}
