package com.qihoo.pushsdk.utils;

import android.content.Context;

/**
 * The application context of the push process.
 */
public class AppContext {
    /**
     * Null until PushClientAgent.start or another caller sets it, and callers check for that.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
