/*
 * Reports whether the app may post notifications. It uses reflection on system services, picks the
 * method by API level, and answers false when the reflective call fails.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

  public static boolean isNotificationEnable(Context context) {
    // API 19–23: asks AppOpsManager.checkOpNoThrow about the post-notification op for this app's
    // uid and package.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;
      try {
        Class<?> appOpsClass = AppOpsManager.class;
        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                                                            int.class, int.class, String.class);
        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
        // The field is static, so the argument passed to get is ignored.
        int value = (int) opPostNotificationValue.get(Integer.class);
        Object obj = checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
        // Only MODE_ALLOWED counts as enabled; any other mode gives false.
        return ((int) obj == AppOpsManager.MODE_ALLOWED);
      } catch (Exception e) {
        return false;
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      try {
        Method areNotificationsEnabled =
            NotificationManager.class.getMethod("areNotificationsEnabled");
        // API 24 and later reads NotificationManager.areNotificationsEnabled.
        return (boolean) areNotificationsEnabled.invoke(notificationManager);
      } catch (Exception e) {
        return false;
      }
    }
    // Below API 19 there is no check, so notifications are treated as enabled.
    return true;
  }
}
