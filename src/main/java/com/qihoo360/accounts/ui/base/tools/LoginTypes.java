/*
 * String keys for the supported login methods, plus a helper that joins several keys into one
 * string.
 */
package com.qihoo360.accounts.ui.base.tools;

public class LoginTypes {
  // 账号密码登录
  public static final String TYPE_ACCOUNT = "default_360";
  @Deprecated
  public static final String TYPE_PHONE = "SMS";
  // 短信登录
  public static final String TYPE_SMS_LOGIN = "SMS";
  // 手机号密码登录
  public static final String TYPE_PHONE_PWD = "PhonePwd";
  // QQ登录
  public static final String TYPE_QQ = "qq";
  public static final String TYPE_WE_CHAT = "weixin";

  public static final String TYPE_SINA_WEIBO = "Sina";

  /**
   * Each type is followed by "|", so ("qq", "weixin") gives "qq|weixin|"; no arguments or a null
   * array give "".
   */
  public static String getPassiveLoginTypes(String... types) {
    if (types != null) {
      StringBuffer stringBuffer = new StringBuffer();
      for (String type : types) {
        stringBuffer.append(type);
        stringBuffer.append("|");
      }
      return stringBuffer.toString();
    }
    return "";
  }
}
