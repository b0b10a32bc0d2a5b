/*
 * STAND-IN for the WeChat/QQ/Weibo sign-in SDK (a sign-in service, not rebuilt here). It has a
 * handler for each of "weixin", "qq" and "Sina"; oauthVerify answers the listener on the main
 * thread as the SDK would after the platform's own screen: by default the platform's user
 * "<platform>_user" grants access (weixin: a code "<openid>.<n>"; qq: an access_token and openid;
 * Sina: an access_token and uid). A caller can have a handler answer the next authorisation
 * otherwise: as another user, cancelled, or failed.
 */
package com.qihoo.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AuthApi {
    private static AuthApi sInstance;
    private final Map<String, PlatformHandler> mHandlers = new HashMap<>();

    private AuthApi() {
        for (String platform : new String[]{"weixin", "qq", "Sina"}) {
            mHandlers.put(platform, new PlatformHandler(platform));
        }
    }

    public static synchronized AuthApi get(Context context) {
        if (sInstance == null) {
            sInstance = new AuthApi();
        }
        return sInstance;
    }

    /** The platform's handler, or null for a platform the SDK does not support. */
    public PlatformHandler getHandler(String platform) {
        return mHandlers.get(platform);
    }

    public void oauthVerify(Activity activity, String platform, AuthListener listener) {
        final PlatformHandler handler = mHandlers.get(platform);
        if (handler == null) {
            listener.onError(platform, 1, new SocializeException(30000, 30001, "unsupported platform " + platform));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> handler.answer(listener));
    }

    /** One platform's side of the authorisation. */
    public static final class PlatformHandler {
        private final String mPlatform;
        private String mNextUser;
        private SocializeException mNextError;
        private boolean mNextCancel;
        private int mCount;

        PlatformHandler(String platform) {
            mPlatform = platform;
        }

        /** The next authorisation is granted by this platform user. */
        public void nextUser(String openid) {
            mNextUser = openid;
        }

        /** The user cancels the next authorisation. */
        public void nextCancel() {
            mNextCancel = true;
        }

        /** The next authorisation fails so. */
        public void nextError(SocializeException e) {
            mNextError = e;
        }

        void answer(AuthListener listener) {
            String user = mNextUser != null ? mNextUser : mPlatform + "_user";
            boolean cancel = mNextCancel;
            SocializeException error = mNextError;
            mNextUser = null;
            mNextCancel = false;
            mNextError = null;
            if (cancel) {
                listener.onCancel(mPlatform, 1);
            } else if (error != null) {
                listener.onError(mPlatform, 1, error);
            } else {
                Map<String, String> data = new HashMap<>();
                if (mPlatform.equals("weixin")) {
                    data.put("code", user + "." + (++mCount));
                } else {
                    data.put("access_token", "token-" + user + "-" + (++mCount));
                    data.put(mPlatform.equals("Sina") ? "uid" : "openid", user);
                }
                listener.onComplete(mPlatform, 1, data);
            }
            listener.onStop(mPlatform);
        }
    }
}
