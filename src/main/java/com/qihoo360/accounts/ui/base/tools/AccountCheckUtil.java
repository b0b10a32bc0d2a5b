/*
 * Validates login account, phone and email input before it is submitted. Each public check returns
 * true when the input is valid; otherwise it shows a toast with a localized message read through
 * ResourceReadUtils and returns false. Phone and email results arrive as integer codes from
 * InputChecker, and checkValid turns each code into a message using a code-to-message table. The
 * login check only tests whether the text is blank.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class AccountCheckUtil {
    // 校验结果 -> 提示文案，文案为 0 表示合法
    private static final int[][] PHONE_ERRORS_MAP = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_phone_error_null},
            {2, R.string.qihoo_accounts_valid_phone_error_blankspace},
            {3, R.string.qihoo_accounts_valid_phone_error_no_number}
    };

    private static final int[][] EMAIL_ERRORS_MAP = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_email_error_null},
            {2, R.string.qihoo_accounts_valid_email_error_blankspace},
            {3, R.string.qihoo_accounts_valid_email_error_no_email}
    };
    /**
     * 传入字段合法
     */
    private final static int VALUE_VALID = 0;

    /**
     * 检查登录账号是否为空
     */
    public static boolean isLoginAccountValid(Context context, String value) {
        // value.trim() throws on null, so callers must pass a non-null string. Whitespace-only
        // input counts as empty.
        if (!TextUtils.isEmpty(value.trim())) {
            return true;
        }

        String msg = ResourceReadUtils.getString(context, R.string.qihoo_accounts_valid_login_error_empty_username);
        ToastManager.getInstance().showToast(context, msg);
        return false;
    }

    /**
     * 校验手机号是否合法
     */
    public static boolean isPhoneNumberValid(Context context, String number, String code) {
        int type = InputChecker.isPhoneNumberValid(number, code);
        // Any code that has no row in the table falls back to the null-phone message.
        return checkValid(context, type, PHONE_ERRORS_MAP, R.string.qihoo_accounts_valid_phone_error_null);
    }

    public static boolean isPhoneNumberValidNoToast(Context context, String number, String code) {
        int type = InputChecker.isPhoneNumberValid(number, code);
        // There is no table lookup and no toast here; only code 0 counts as valid.
        return type == VALUE_VALID;
    }

    /**
     * 校验email是否合法
     */
    public static boolean isEmailValid(Context context, String email) {
        int type = InputChecker.isEmailValid(email);
        return checkValid(context, type, EMAIL_ERRORS_MAP, R.string.qihoo_accounts_valid_email_error_null);
    }

    /**
     * Scans tips in order and stops at the first row whose code equals valid. For example, valid =
     * 2 with PHONE_ERRORS_MAP matches row {2, blankspace}, shows that text and returns false.
     * valid = 7 matches no row, so defaultTip is shown instead.
     */
    private static boolean checkValid(Context context, int valid, int[][] tips, int defaultTip) {
        for (int i = 0; i < tips.length; i++) {
            int[] tip = tips[i];
            if (valid == tip[0]) {
                if (tip[1] == 0) {
                    return true;
                }
                String msg = ResourceReadUtils.getString(context, tip[1]);
                ToastManager.getInstance().showToast(context, msg);
                return false;
            }
        }
        String msg = ResourceReadUtils.getString(context, defaultTip);
        ToastManager.getInstance().showToast(context, msg);
        return false;
    }
}
