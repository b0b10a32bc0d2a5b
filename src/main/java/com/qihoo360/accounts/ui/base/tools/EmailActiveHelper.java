/*
 * Keeps the email address, password and provider web URL in static fields shared across the
 * process, and opens a URL in a browser through WebViewPageHelper. The getters and setters do not
 * use their Context parameters. Values last until they are overwritten or the process ends, and
 * each getter returns null before its setter has been called.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;

public class EmailActiveHelper {
    public static final String MAIL_HEAD = "http://mail.";
    private static String emailUrl; // 邮箱网页地址
    private static String emailName;
    private static String emailPasswd;

    /**
     * 打开邮箱链接
     */
    public static void openEmailUrl(Context cxt, String url) {
        WebViewPageHelper.openBrowser(cxt, url);
    }

    /**
     * 存储根据邮箱类型的全局配置地址
     */
    public static void setEmailUrl(Context cxt, String emailUrl) {
        EmailActiveHelper.emailUrl = emailUrl;
    }

    public static String getEmailUrl(Context cxt) {
        return emailUrl;
    }

    /**
     * 存储邮箱账号
     */
    public static void setEmailName(Context cxt, String emailName) {
        EmailActiveHelper.emailName = emailName;
    }

    public static String getEmailName(Context cxt) {
        return emailName;
    }

    /**
     * 存储邮箱密码
     */
    public static void setEmailPwd(Context cxt, String emailPasswd) {
        EmailActiveHelper.emailPasswd = emailPasswd;
    }

    public static String getEmailPwd(Context cxt) {
        return emailPasswd;
    }
}
