/*
 * Orders quick-login types and picks a subtitle, both based on the last login platform that
 * LastLoginPlatformSaver returns. For the default list, the saved value is moved to the front of
 * the four built-in types. For a caller's list, the saved value is moved to the front and the
 * result is capped at four entries. The subtitle methods map the saved value to a string resource
 * and return an empty string when no tip applies.
 */
package com.qihoo.pumpkinapp;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

public class LastLoginTypeTool {
    /**
     * Built-in order used when the saved value is empty or is not one of these four; the reorder
     * methods compare against these exact strings, case included.
     */
    private static String[] mDefaultTypes = new String[]{
            "SMS",
            "weixin",
            "qq",
            "Sina"};

    public static String[] getDefaultPassiveLoginValue(Context context) {
        String lastLoginValue = new LastLoginPlatformSaver(context).getData();
        if (TextUtils.isEmpty(lastLoginValue) || !isContains(lastLoginValue)) {
            // Returns this class's own array, not a copy, so callers should not write into it.
            return mDefaultTypes;
        }
        // For example, a saved value equal to the third default yields that value, then the first,
        // second and fourth in their original order; exactly one default is skipped, so the loop
        // fills every remaining slot.
        String[] passiveArr = new String[mDefaultTypes.length];
        passiveArr[0] = lastLoginValue;
        int index = 1;
        for (String type : mDefaultTypes) {
            if (!type.equals(lastLoginValue)) {
                passiveArr[index] = type;
                index++;
            }
        }
        return passiveArr;
    }

    private static boolean isContains(String value) {
        for (String dval : mDefaultTypes) {
            if (dval.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getDefaultPassiveSubTitle(Context context) {
        String lastLoginValue = new LastLoginPlatformSaver(context).getData();
        // Gives no tip for an empty value or for "default_360" and "PhonePwd", unlike
        // getBusinessPassiveSubTitle, which has tips for both.
        if (TextUtils.isEmpty(lastLoginValue)
                || "default_360".equals(lastLoginValue)
                || "PhonePwd".equals(lastLoginValue)) {
            return "";
        }
        switch (lastLoginValue) {
            case "SMS":
                return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_phone);
            case "qq":
                return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_qq);
            case "weixin":
                return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_wechat);
            case "Sina":
                return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_sina);
            default:
                return "";
        }
    }

    public static String getDefaultPassiveTitle(Context context) {
        return ResourceReadUtils.getString(context, R.string.qihoo_accounts_quick_login_default_title);
    }

    public static String[] getBusinessPassiveLoginValue(Context context, String[] businessArray) {
        // A null array, or one with any null or empty entry, yields an empty result before the
        // saved value is read.
        if (businessArray == null) {
            return new String[]{};
        }
        for (String type : businessArray) {
            if (TextUtils.isEmpty(type)) {
                return new String[]{};
            }
        }
        String lastLoginValue = new LastLoginPlatformSaver(context).getData();
        // Only a null saved value returns the caller's own array, unchanged and not capped at
        // four; an empty saved value goes on and matches no entry, because empty entries were
        // rejected above.
        if (lastLoginValue == null) {
            return businessArray;
        }
        // 业务方可定义4个一下登录方式
        int resultLength = businessArray.length > 4 ? 4 : businessArray.length;
        String[] passiveArr = new String[resultLength];
        boolean isContained = false;
        for (String businessType : businessArray) {
            if (businessType.equals(lastLoginValue)) {
                isContained = true;
                break;
            }
        }
        if (isContained) {
            passiveArr[0] = lastLoginValue;
            int index = 1;
            for (String businessType : businessArray) {
                // Every copy of the saved value is skipped, so the front slot holds it only once;
                // if too few other entries remain, the trailing slots stay null.
                if (!businessType.equals(lastLoginValue) && index < resultLength) {
                    passiveArr[index] = businessType;
                    index++;
                }
            }
        } else {
            for (int i = 0; i < resultLength; i++) {
                passiveArr[i] = businessArray[i];
            }
        }
        return passiveArr;
    }

    public static String getBusinessPassiveSubTitle(Context context, String[] businessArray) {
        if (businessArray == null) {
            return "";
        }
        String lastLoginValue = new LastLoginPlatformSaver(context).getData();
        if (lastLoginValue == null) {
            return "";
        }
        // Unlike the default subtitle, a saved value gives a tip only if it appears in
        // businessArray.
        boolean isContained = false;
        for (String businessType : businessArray) {
            if (businessType.equals(lastLoginValue)) {
                isContained = true;
                break;
            }
        }
        if (isContained) {
            switch (lastLoginValue) {
                case "SMS":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_phone);
                case "qq":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_qq);
                case "weixin":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_wechat);
                case "Sina":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_sina);
                case "default_360":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_360);
                case "PhonePwd":
                    return ResourceReadUtils.getString(context, R.string.qihoo_accounts_tips_last_login_Phone_Pwd);
                default:
                    return "";
            }
        }
        return "";
    }
}
