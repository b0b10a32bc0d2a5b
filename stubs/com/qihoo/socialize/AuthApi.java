/*
 * STAND-IN for the WeChat/QQ/Weibo sign-in SDK (a sign-in service, not rebuilt here).
 */
package com.qihoo.socialize;

import android.content.Context;

public class AuthApi {
    private static AuthApi sInstance;

    public static synchronized AuthApi get(Context context) {
        if (sInstance == null) {
            sInstance = new AuthApi();
        }
        return sInstance;
    }
}
