package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.Random;

public class AndroidUtils {
    private static final Random RANDOM = new Random();

    /**
     * The device id push binds with: the MD5 of the ANDROID_ID, model and package name, stable
     * for the app on this device.
     */
    public static String getDeviceM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5code(androidId + Build.MODEL + context.getPackageName());
    }

    /**
     * The application's meta-data value of that name as text, or null.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // Non-text values come back as text, so a number 123 gives "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
