/*
 * Reads and writes a few push switches and the class name of the app's push service in the private
 * preferences file "qpush_settings". Every setter writes with commit, so the value is stored
 * before it returns. Every getter falls back to false, or to null for the service name, when
 * nothing was stored.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings that last across process restarts.
 */
public class SharePreferenceUtils {
    private static final String FILE = "qpush_settings";
    private static final String CLOSE_SDK_PARSE = "close_sdk_parse_message";
    private static final String OPEN_API = "support_open_api";
    private static final String MULTIPLEX = "support_multiplex";
    private static final String INTENT_SERVICE = "push_intent_service";
    private static final String NEED_RESTART = "need_restart";

    private final SharedPreferences mPreferences;

    private SharePreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        // Each call makes a new wrapper, but all of them read the one named preferences file, so a
        // setting written through one is seen through another.
        return new SharePreferenceUtils(context);
    }

    public void setCloseSdkParseMessage(boolean close) {
        mPreferences.edit().putBoolean(CLOSE_SDK_PARSE, close).commit();
    }

    public boolean getCloseSdkParseMessage() {
        return mPreferences.getBoolean(CLOSE_SDK_PARSE, false);
    }

    public void setSupportOpenApi(boolean value) {
        mPreferences.edit().putBoolean(OPEN_API, value).commit();
    }

    public boolean getSupportOpenApi() {
        return mPreferences.getBoolean(OPEN_API, false);
    }

    public void setSupportMultiplex(boolean value) {
        mPreferences.edit().putBoolean(MULTIPLEX, value).commit();
    }

    public boolean getSupportMultiplex() {
        return mPreferences.getBoolean(MULTIPLEX, false);
    }

    /** The class name of the app's PushIntentService, which gets every push event. */
    public void setPushIntentService(String className) {
        mPreferences.edit().putString(INTENT_SERVICE, className).commit();
    }

    public String getPushIntentService() {
        // null means no service class has been recorded yet.
        return mPreferences.getString(INTENT_SERVICE, null);
    }

    public void setNeedRestart(boolean value) {
        mPreferences.edit().putBoolean(NEED_RESTART, value).commit();
    }

    public boolean getNeedRestart() {
        return mPreferences.getBoolean(NEED_RESTART, false);
    }
}
