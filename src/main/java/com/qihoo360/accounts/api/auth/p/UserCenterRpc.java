package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One signed call of an account server RPC method, with its fields and Q/T cookies.
 */
public class UserCenterRpc extends AbsHttpPostHelper {
    private final String mMethod;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private String mCookie;

    public UserCenterRpc(Context context, ClientAuthKey authKey, String method) {
        super(context, authKey);
        mMethod = method;
    }

    /**
     * Adds a field; a null value is left out.
     */
    public UserCenterRpc params(String key, String value) {
        if (value != null) {
            // A later value for the same key replaces the earlier one.
            mParams.put(key, value);
        }
        return this;
    }

    /**
     * Sends these cookies (for example Q and T) with the request.
     */
    public UserCenterRpc cookie(Map<String, String> cookies) {
        // Replaces any cookies set before. They are joined as "Q=a; T=b" in map order, with the
        // values as given.
        StringBuilder sb = new StringBuilder();
        if (cookies != null) {
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
            }
        }
        // An empty or null map gives null, so no Cookie header is sent.
        mCookie = sb.length() > 0 ? sb.toString() : null;
        return this;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public String getCookie() {
        return mCookie;
    }

    @Override
    protected void initParams(Map<String, String> params) {
        params.putAll(mParams);
    }
}
