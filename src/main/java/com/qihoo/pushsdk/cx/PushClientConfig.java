/*
 * Keeps the push SDK's process-wide settings in static fields and passes some of them on to other
 * components. The log switches go to LogUtils, the heartbeat timeout to StackConfig, and the
 * keep-alive toggles to KeepAliveConfig. The parse-message, open-api and multiplex flags are
 * stored through SharePreferenceUtils, so they outlive the process, while the static fields reset
 * on each process start and must be set again before use. Several getters fall back when nothing
 * is set: app key to product id, app secret to manifest metadata, and device id to a
 * device-derived value. Fields are read and written without synchronization.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.pushsdk.dispatch.StackConfig;
import com.qihoo.pushsdk.keepalive.KeepAliveConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.io.File;

/**
 * 配置类
 */
public class PushClientConfig {
    //是否使用测试环境，true为测试环境
    private static boolean isTestServer = false;

    /**
     * Stays 0 until setMaxNotificationNumber is called; the setter stores any int unchecked, so
     * negative values pass through as given.
     */
    private static int mMaxNotificationNumber = 0;

    /**
     * Null until setAppSecret is called; while it is null or empty, getAppSecret reads manifest
     * metadata instead.
     */
    private static String APP_SECRET;
    /**
     * Returned by the no-argument getApiSecret and overwritten by setApiSecret, so that getter
     * reflects the last value set, not the manifest API_SECRET entry.
     */
    private static String API_KEY = "aa123456";

    /**
     * Defaults to an empty string rather than null, so callers of the getter get "" when no layout
     * name was set.
     */
    private static String mUserDefinedLayoutName = "";

    /**
     * Null until setDispatchUrl is called; the getter returns it as stored, with no fallback here.
     */
    private static String dispatchUrl;

    private static final String TAG = "PushClientConfig";

    // 测试
    public static void setTestServer(boolean testServer) {
        isTestServer = testServer;
    }

    // 测试
    public static boolean isIsTestServer() {
        return isTestServer;
    }

    /**
     * 设置 dispatch 地址：设置后替代内置的地址（启动与测试用它指向本机的 push 替身服务）
     */
    public static void setDispatchUrl(String url) {
        dispatchUrl = url;
    }

    public static String getDispatchUrl() {
        return dispatchUrl;
    }

    /**
     * 设置自定义的通知栏layout的name
     */
    public static void setUserDefinedLayoutName(String layoutName) {
        mUserDefinedLayoutName = layoutName;
    }

    public static String getUserDefinedLayoutName() {
        return mUserDefinedLayoutName;
    }

    /**
     * A non-empty user id wins; for example, after setUserId("u1") this returns "u1" for any
     * context, and a null or empty id falls back to AndroidUtils.getDeviceM2.
     */
    public static String getDeviceId(Context context) {
        String userId = getUserId();
        return TextUtils.isEmpty(userId) ? AndroidUtils.getDeviceM2(context) :
                userId;
    }

    /**
     * 获取程序的appkey
     *
     * @return androidManifest中meta-data标签name属性为APP_KEY的value值，为空时返回productId
     */
    public static final String getAppKey(Context context) {
        // Metadata is read through the application context; a missing or empty APP_KEY falls back
        // to the product id, which is null if setProductId was never called.
        String appKey = AndroidUtils.getMetaData(context.getApplicationContext(),
                "APP_KEY");
        if (TextUtils.isEmpty(appKey)) {
            appKey = getProductId();
        }
        return appKey;
    }

    /**
     * 获取程序的appsecret
     *
     * @return 已设置的appsecret，未设置时返回androidManifest中meta-data标签name属性为APP_SECRET的value值
     */
    public static final String getAppSecret(Context context) {
        // An explicitly set secret wins; setting it back to null or "" makes the next call read
        // the manifest again.
        if (TextUtils.isEmpty(APP_SECRET)) {
            return AndroidUtils.getMetaData(context.getApplicationContext(),
                    "APP_SECRET");
        } else {
            return APP_SECRET;
        }

    }

    public static void setAppSecret(String appSecret) {
        APP_SECRET = appSecret;
    }

    // 小米推送需要的 AppId
    public static String getMiuiAppId() {
        return MIUI_APP_ID;
    }

    public static void setMiuiAppId(String miuiAppId) {
        MIUI_APP_ID = miuiAppId;
    }

    // 小米推送需要的 AppKey
    public static String getMiuiAppKey() {
        return MIUI_APP_KEY;
    }

    public static void setMiuiAppKey(String miuiAppKey) {
        MIUI_APP_KEY = miuiAppKey;
    }

    // OPPO 推送需要的 App Key
    public static String getOppoAppKey() {
        return OPPO_APP_KEY;
    }

    public static void setOppoAppKey(String oppoKey) {
        OPPO_APP_KEY = oppoKey;
    }

    // OPPO 推送需要的 App Secret
    public static String getOppoAppSecret() {
        return OPPO_APP_SECRET;
    }

    public static void setOppoAppSecret(String oppoSecret) {
        OPPO_APP_SECRET = oppoSecret;
    }

    // 魅族推送需要的 App Id
    public static String getMeizuAppId() {
        return MEIZU_APP_ID;
    }

    public static void setMeizuAppId(String meizuAppId) {
        MEIZU_APP_ID = meizuAppId;
    }

    // 魅族推送需要的 App Key
    public static String getMeizuAppKey() {
        return MEIZU_APP_KEY;
    }

    public static void setMeizuAppKey(String meizuAppkey) {
        MEIZU_APP_KEY = meizuAppkey;
    }

    /**
     * LogCat日志总开关。
     */
    public static void setLogcatLog(boolean enable) {
        LogUtils.setLogcatLog(enable);
    }

    /**
     * 文本日志总开关。
     */
    public static void setFileLog(boolean enable) {
        // Uses android.util.Log directly, so this line does not depend on the LogUtils switches
        // being set.
        Log.d(PushClientConfig.TAG, "setFileLog:" + enable);
        // File logging is initialised on every call, before the switch is applied, using the
        // context held by AppContext.
        LogUtils.initFileLog(AppContext.getContext());
        LogUtils.setFileLog(enable);
    }

    public static void setFileLogPath(File path) {
        LogUtils.setFileLogPath(path);
    }

    /**
     * One value is applied to the Wi-Fi, WAP and other-network timeouts alike, passed through
     * without unit conversion.
     */
    public static void setHeartBeatTimeOut(long time) {
        StackConfig.getInstance().setWifiRemoteCheckTimeOut(time);
        StackConfig.getInstance().setWapRemoteCheckTimeOut(time);
        StackConfig.getInstance().setOtherRemoteCheckTimeOut(time);
    }

    /**
     * 是否启动boot拉起
     */
    public static void setBootKeepLive(boolean enable) {
        // Writes a public static field of KeepAliveConfig; only code that reads it afterwards sees
        // the change.
        KeepAliveConfig.bootKeepLive = enable;
    }

    /**
     * 是否启动定时拉活
     */
    public static void setJobKeepLive(boolean enable) {
        KeepAliveConfig.jobKeepLive = enable;
    }

    /**
     * 是否启动账号拉活
     */
    public static void setAccountKeepLive(boolean enable) {
        KeepAliveConfig.accountKeepLive = enable;
    }

    /**
     * 设置最大通知栏消息数目
     */
    public static void setMaxNotificationNumber(int max) {
        mMaxNotificationNumber = max;
    }

    public static int getMaxNotificationNumber() {
        return mMaxNotificationNumber;
    }

    /**
     * 关闭 SDK 透传消息及通知消息的解析。设置为 true 时，消息内容以原始 JSON 字符串回调，需接入方自行解析；
     * false 不关闭
     */
    public static void setCloseSdkParseMessage(Context context, boolean close) {
        // Persisted in shared preferences; PushLocalService reads it back for every incoming
        // message to decide whether to parse.
        SharePreferenceUtils.getInstance(context).setCloseSdkParseMessage(close);
    }

    public static boolean getCloseSdkParseMessage(Context context) {
        return SharePreferenceUtils.getInstance(context).getCloseSdkParseMessage();
    }

    /**
     * 是否支持http open-api
     */

    public static void setSupportOpenApi(Context context, boolean value) {
        SharePreferenceUtils.getInstance(context).setSupportOpenApi(value);
    }

    public static boolean isSupportOpenApi(Context context) {
        return SharePreferenceUtils.getInstance(context).getSupportOpenApi();
    }

    /**
     * 是否支持进程保活复用
     *
     * @param value 是否支持
     */
    public static void setSupportMultiplex(Context context, boolean value) {
        SharePreferenceUtils.getInstance(context).setSupportMultiplex(value);
    }

    /**
     * 是否支持进程保活复用
     *
     * @param context 上下文
     * @return 是否支持
     */
    public static boolean isSupportMultiplex(Context context) {
        return SharePreferenceUtils.getInstance(context).getSupportMultiplex();
    }

    // 用户申请的API_SECRET
    public void setApiSecret(String api_secret) {
        // An instance method writing a static field, so a call on any instance changes what
        // getApiSecret() returns for all callers.
        API_KEY = api_secret;
    }

    // 用户申请的API_SECRET
    public static String getApiSecret(Context context) {
        // Reads metadata with the context as passed, unlike getAppKey, and is independent of the
        // API_KEY field.
        return AndroidUtils.getMetaData(context, "API_SECRET");
    }

    // 用户申请的API_SECRET
    public static String getApiSecret() {
        return API_KEY;
    }

    /**
     * Also serves as the app key fallback in getAppKey.
     */
    public static String getProductId() {
        return mProductId;
    }

    public static void setProductId(String productId) {
        mProductId = productId;
    }

    /**
     * Read by getDeviceId, where a non-empty value replaces the device-derived id.
     */
    public static String getUserId() {
        return mUserId;
    }

    public static void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Returns the constant compiled into this class; it cannot be changed at run time.
     */
    public static String getSDKVersion() {
        return version;
    }

    public static String getAlphaIconName() {
        return alphaIconName;
    }

    public static void setAlphaIconName(String iconName) {
        alphaIconName = iconName;
    }


    //小米推送需要的 AppId
    private static String MIUI_APP_ID;
    //小米推送需要的 App Key
    private static String MIUI_APP_KEY;

    //OPPO 推送需要的 App Key
    private static String OPPO_APP_KEY;
    //OPPO 推送需要的 App Secret
    private static String OPPO_APP_SECRET;
    //魅族推送需要的 App Id
    private static String MEIZU_APP_ID;
    //魅族推送需要的 App Key
    private static String MEIZU_APP_KEY;

    // 未配置APP_KEY时作为appkey使用
    private static String mProductId;
    private static String mUserId;

    // 版本号
    private static final String version = "2.2.16";

    /**
     * Null until setAlphaIconName is called; the getter has no default.
     */
    private static String alphaIconName;
}
