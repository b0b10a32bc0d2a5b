/*
 * Persists login-screen settings in the private SharedPreferences file named by
 * KEY_SP_BASIC_CONFIGS_NAME and turns them into an AccountLoginParamsBuilder for the account login
 * screen. Each setter writes one key with commit(), which blocks the calling thread until the
 * write finishes, and each getter reads the same key with a fixed default when none is stored.
 * getInitParams gathers the flags into a builder, and getPassiveLoginParams starts from that
 * builder and may override the complete-user-info value. Keys written as literals rather than
 * constants must be spelled the same in the matching getter and setter.
 */
package com.qihoo.pumpkinapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

public class IntentAdapter {

    /**
     * Name of the preferences file used by every getter and setter here; renaming it makes
     * settings already stored unreadable through this class.
     */
    public static final String KEY_SP_BASIC_CONFIGS_NAME = "basic_configs";

    //认证信息
    public static final String KEY_SP_AUTH_SINA = "auth_sina";

    public static final String KEY_SP_AUTH_QQ = "auth_qq";

    public static final String KEY_SP_AUTH_WECHAT = "auth_wechat";

    public static final String KEY_SP_SUPPORT_OVERSEA = "support_oversea";

    public static final String KEY_SP_PASSIVE_LOGIN = "passive_login";

    public static final String KEY_SP_TITLE_BAR_BACKGROUND = "title_bar_background";

    public static final String KEY_SP_EMAIL_REGISTER = "email_register";


    /**
     * Stored email-register value that selects the first flag in getInitParams; it is also the
     * default when nothing has been stored.
     */
    public static int NO_EMAIL = 1;

    /**
     * Any stored value other than NO_EMAIL, including this one, selects the second email flag in
     * getInitParams.
     */
    public static int EMAIL_ACTIVE = 2;


    /**
     * Reads each setting from preferences on every call, so a builder reflects values saved before
     * this call but not later ones; the title-bar, style, oversea and auth-status settings are not
     * read here.
     */
    public static AccountLoginParamsBuilder getInitParams(Context context) {
        AccountLoginParamsBuilder builder = new AccountLoginParamsBuilder();
        // Only an exact match with NO_EMAIL gives 0xFF; for example a stored 2, or any other
        // number, gives 0xFF00.
        if (getEmailRegisterValue(context) == NO_EMAIL) {
            builder.hasEmailRegister(0xFF);
        } else {
            builder.hasEmailRegister(0xFF00);
        }

        builder.completeUserInfo(readCompleteUserInfoSkip(context));
        builder.isFullScreen(getIsFullStatus(context));
        builder.isHideCloseImg(getIsHideCloseImg(context));
        builder.isHideStatusBar(getIsHideStatusBar(context));
        builder.isHideAccountLogin(getIsHideAccountLogin(context));
        builder.isOnlyPhoneLogin(getIsOnlyPhoneLogin(context));


        return builder;
    }

    /**
     * Because passive login defaults to true, the complete-user-info value is replaced by "2"
     * unless false has been saved through setPassiveLogin; otherwise the stored value from
     * getInitParams is kept.
     */
    public static AccountLoginParamsBuilder getPassiveLoginParams(Context context) {
        AccountLoginParamsBuilder params = getInitParams(context);
        if (isPassiveLogin(context)) {
            params.completeUserInfo("2");
        }
        return params;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_SP_BASIC_CONFIGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前登录用户的补全资料跳过控制标签
     *
     * @param context 环境变量
     * @return 默认为第一种补全方式
     */
    public static String readCompleteUserInfoSkip(Context context) {
        // A missing key and a stored empty string both fall back to "0", so this never returns
        // null or empty.
        String skip = getSharedPreferences(context).getString("socialize_login_set_userinfo", "");
        if (TextUtils.isEmpty(skip)) {
            skip = "0";
        }
        return skip;
    }

    /**
     * Stores the status exactly as given; an empty string later reads back as "0" through
     * readCompleteUserInfoSkip.
     */
    public static void setCompleteUserInfoSkip(Context context, String status) {
        getSharedPreferences(context).edit().putString("socialize_login_set_userinfo", status).commit();
    }

    public static void setPassiveLogin(Context context, boolean isPassive) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_PASSIVE_LOGIN, isPassive).commit();
    }

    /**
     * Defaults to true, so passive login stays on until it is explicitly turned off.
     */
    public static boolean isPassiveLogin(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_PASSIVE_LOGIN, true);
    }

    public static void setSupportOversea(Context context, boolean isSupport) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_SUPPORT_OVERSEA, isSupport).commit();
    }

    public static boolean isSupportOversea(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_SUPPORT_OVERSEA, false);
    }

    public static void setEmailRegister(Context context, int value) {
        getSharedPreferences(context).edit().putInt(KEY_SP_EMAIL_REGISTER, value).commit();
    }

    public static int getEmailRegisterValue(Context context) {
        // Falls back to NO_EMAIL, so with nothing stored getInitParams picks the 0xFF flag.
        return getSharedPreferences(context).getInt(KEY_SP_EMAIL_REGISTER, NO_EMAIL);
    }

    public static void setTitlebarBackgroundStatus(Context context, boolean show) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_TITLE_BAR_BACKGROUND, show).commit();
    }

    public static boolean getTitlebarBackgroundStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_TITLE_BAR_BACKGROUND, false);
    }

    public static void setWeChatStatus(Context context, boolean isSupport) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_WECHAT, isSupport).commit();
    }

    public static boolean getWeChatStatus(Context context) {
        // This getter and the other two auth-status getters default to true, unlike the remaining
        // boolean settings, which default to false.
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_WECHAT, true);
    }

    public static void setQQStatus(Context context, boolean isSupport) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_QQ, isSupport).commit();
    }

    public static boolean getQQStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_QQ, true);
    }

    public static void setSinaStatus(Context context, boolean isSupport) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_SINA, isSupport).commit();
    }

    public static boolean getSinaStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_SINA, true);
    }

    public static boolean getIsFullStatus(Context context) {
        return getSharedPreferences(context).getBoolean("is_full", false);
    }

    public static void setIsFullStatus(Context context, boolean isChecked) {
        getSharedPreferences(context).edit().putBoolean("is_full", isChecked).commit();
    }

    public static String getStylePath(Context context) {
        // Returns an empty string when no style path has been stored.
        return getSharedPreferences(context).getString("style", "");
    }

    public static void setStylePath(Context context, String path) {
        getSharedPreferences(context).edit().putString("style", path).commit();
    }

    public static boolean getIsHideCloseImg(Context context) {
        return getSharedPreferences(context).getBoolean("is_hide_close_img", false);
    }

    public static void setIsHideCloseImg(Context context, boolean isHide) {
        getSharedPreferences(context).edit().putBoolean("is_hide_close_img", isHide).commit();
    }

    public static boolean getIsHideStatusBar(Context context) {
        return getSharedPreferences(context).getBoolean("is_hide_status_bar", false);
    }

    public static void setIsHideStatusbar(Context context, boolean isHideStatusbar) {
        getSharedPreferences(context).edit().putBoolean("is_hide_status_bar", isHideStatusbar).commit();
    }

    public static boolean getIsHideAccountLogin(Context context) {
        return getSharedPreferences(context).getBoolean("is_hide_account_login", false);
    }

    public static void setIsHideAccountLogin(Context context, boolean isHide) {
        getSharedPreferences(context).edit().putBoolean("is_hide_account_login", isHide).commit();
    }

    public static boolean getIsOnlyPhoneLogin(Context context) {
        return getSharedPreferences(context).getBoolean("is_only_phone_login", false);
    }

    public static void setIsOnlyPhoneLogin(Context context, boolean isOnlyPhone) {
        getSharedPreferences(context).edit().putBoolean("is_only_phone_login", isOnlyPhone).commit();
    }
}
