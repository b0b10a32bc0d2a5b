/*
 * Checks that image captcha, SMS code and email code inputs are not blank. When one is blank, it
 * shows a toast with the matching localized message and returns false. Each method trims first, so
 * whitespace-only text is rejected, and a null value throws before any check.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

/**
 * 校验验证码字段是否合法 </br>
 * 1.判断是否为空 </br>
 * 2.如果为空，则提示
 * 3.返回结果
 */
public class CaptchaCheckUtil {

    /**
     * 图形验证码是否合法
     */
    public static boolean isCaptchaValid(Context context, String value) {
        // Only blankness is tested here; length and characters are not validated.
        if (!TextUtils.isEmpty(value.trim())) {
            return true;
        }

        String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_image_captcha_null);
        ToastManager.getInstance().showToast(context, msg);
        return false;
    }

    /**
     * 手机验证码是否合法
     */
    public static boolean isSmsCodeValidate(Context context, String value) {
        if (!TextUtils.isEmpty(value.trim())) {
            return true;
        }

        String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_sms_code_null);
        ToastManager.getInstance().showToast(context, msg);
        return false;
    }

    /**
     * 邮箱验证码是否合法
     */
    public static boolean isEmailCodeValidate(Context context, String value) {
        if (!TextUtils.isEmpty(value.trim())) {
            return true;
        }

        String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_email_code_null);
        ToastManager.getInstance().showToast(context, msg);
        return false;
    }

}
