/*
 * Turns an error code and a show code into user-facing text without showing a dialog, and tells
 * whether a show code is a network or transfer failure. getErrorMessage follows the same message
 * rules as the dialog manager's setup, but it is static and keeps no state. Its fallback text is
 * always the plain default message.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class ErrorMessageManager {
    /**
     * 错误提示信息数组 错误消息框门户
     */
    private static final int[][] DIALOG_ERROR_MESSAGE = new int[][] {
            // 传入数据错误
            {
                    20001, R.string.qihoo_accounts_dialog_error_bad_data
            }, {
                    20002, R.string.qihoo_accounts_dialog_error_bad_data
            },
            // [CODE_NO_CAPTCHA]没填验证码
            {
                    20003, R.string.qihoo_accounts_dialog_error_no_captcha
            }, {
                    20004, R.string.qihoo_accounts_dialog_error_no_captcha
            },

            // [CODE_CANNOT_SEND]无法继续发送
            {
                    20005, R.string.qihoo_accounts_dialog_error_up_reg_cannot_send
            },
            // [CODE_OUT_OF_VALID_TIME]超出有效时间
            {
                    20012, R.string.qihoo_accounts_dialog_error_out_of_valid_time
            },
            // [CODE_EMPTY_CAPTCHA]sig=''的验证码
            {
                    20016,
                    R.string.qihoo_accounts_dialog_error_empty_captcha
            },
            // [CODE_SSL_EXCEPTION]SSL通道异常
            {
                    20017,
                    R.string.qihoo_accounts_dialog_error_ssl_exception
            },

            // 网络或传输错误
            // [CODE_NONE_NET]没有网络
            {
                    20100, R.string.qihoo_accounts_dialog_error_no_network
            },
            // [CODE_BUFF]没有收到数据，或收到数据格式/内容出错
            {
                    20101, R.string.qihoo_accounts_dialog_error_trans_data
            },
            // [CODE_RETURN]没有收到数据，或收到数据格式/内容出错
            {
                    20102,
                    R.string.qihoo_accounts_dialog_error_trans_data
            },
            // [CODE_CONNECT_TIMEOUT]连接超时
            {
                    20103,
                    R.string.qihoo_accounts_dialog_error_connect_timeout
            },
            // [CODE_REQUEST_TIMEOUT]数据请求超时
            {
                    20104,
                    R.string.qihoo_accounts_dialog_error_trans_timeout
            },
            // [CODE_HTTP_ERROR]网络连接不可用
            {
                    20105,
                    R.string.qihoo_accounts_dialog_error_http_error
            },
            // 服务端其他错误
            // [CODE_FAIL_MESSAGE_ACTIVE]发送激活信息激活非当前登录账号
            {
                    20108,
                    R.string.qihoo_accounts_dialog_error_message_active
            },
            // [CODE_FAIL_MESSAGE_LICENSE]许可错误
            {
                    201010,
                    R.string.qihoo_accounts_register_error_license
            },
            // [CODE_FAIL_PARSE]传输结果分析错误
            {
                    20107, R.string.qihoo_accounts_dialog_error_trans_data
            },
            // [CODE_FAIL_MESSAGE_LOGIN]登录错误时邮箱弹框
            {
                    20109,
                    R.string.qihoo_accounts_login_error_active_email
            },
            // [CODE_FAIL_PICTURE_CHECK_FAILED]图形校验码
            {
                    201011,
                    R.string.qihoo_accounts_image_captcha_error
            }, { // leak pwd
                    201015, R.string.qihoo_accounts_leak_pwd
            }, { // leak pwd limit
                    201016, R.string.qihoo_accounts_leak_pwd_limit
            },
            { 201017, R.string.qihoo_accounts_weak_pwd } // weak_pwd
    };

    /**
     * 针对错误码显示错误信息
     */
    public static String getErrorMessage(Context context, int errorCode, int showCode, String showError) {

        // A null context, or one whose getResources returns null, yields an empty string and no
        // lookup is made.
        if (context == null || context.getResources() == null) {
            return "";
        }

        String errorMessage = "";
        // 需要找出所属错误类型的错误，输出整个错误窗口的显示内容
        int defaultStrId = R.string.qihoo_accounts_dialog_error_message_default;

        // 针对发生不同错误来设定错误码，使用错误返回码+错误代码作为组合
        if (errorCode == 10000) {
            // For errorCode 10000, non-empty showError wins. Otherwise, showCode 42 for example
            // gives "[10000, 42]" followed by the default text.
            if (!TextUtils.isEmpty(showError)) {
                errorMessage = showError;
            } else {
                errorMessage = "[" + errorCode + ", " + showCode + "]";
                errorMessage += ResourceReadUtils.getString(context, defaultStrId);
            }

        } else if ((errorCode == 10001) || (errorCode == 10002)) {
            // Linear scan of rows of {show code, string id}, where the first match returns
            // immediately. For example, errorCode 10001 with showCode 20101 returns the
            // transfer-data string, which 20102 and 20107 also map to. The rows aren't sorted
            // (201010 comes before 20107), which doesn't matter for a full scan.
            for (int iIndex = 0; iIndex < DIALOG_ERROR_MESSAGE.length; iIndex++) {
                if (showCode == DIALOG_ERROR_MESSAGE[iIndex][0]) {
                    errorMessage = ResourceReadUtils.getString(context,
                            DIALOG_ERROR_MESSAGE[iIndex][1]);
                    return errorMessage;
                }
            }
            // No row matched, so the bracketed codes go before the default text; for example,
            // errorCode 10002 with showCode 99 gives "[10002, 99]" plus the message.
            errorMessage = "[" + errorCode + ", " + showCode + "]";
            errorMessage = errorMessage
                    + ResourceReadUtils.getString(context, defaultStrId).toString();
        } else if (errorCode == 10003) {
            // showError comes back unchanged, including when it is empty or null.
            errorMessage = showError;
        } else {
            // Any other error code gets the bracketed prefix without consulting the table, even
            // when the show code has a row there.
            errorMessage = "[" + errorCode + ", " + showCode + "]";
            errorMessage = errorMessage
                    + ResourceReadUtils.getString(context, defaultStrId).toString();
        }

        return errorMessage;
    }

    /**
     * True for exactly six codes: 20100 through 20104 and 20107. Other codes from the table, such
     * as 20105 and 20017, give false.
     */
    public static boolean isNetErrorCode(int code) {
        // [CODE_BUFF] 没有收到数据，或收到数据格式/内容出错
        boolean isErrorCode = (code == 20101
                // [CODE_RETURN] 没有收到数据，或收到数据格式/内容出错
                || code == 20102
                // [CODE_CONNECT_TIMEOUT] 连接超时
                || code == 20103
                // [CODE_REQUEST_TIMEOUT] 数据请求超时
                || code == 20104
                // [CODE_FAIL_PARSE] 传输结果分析错误
                || code == 20107
                // [CODE_NONE_NET] 没有网络
                || code == 20100);
        return isErrorCode;
    }

}
