/*
 * Wraps PackageManager queries so that a RuntimeException from the remote call, or a null result,
 * becomes an empty list that callers can loop over without checks. getPackageInfo passes straight
 * through and still throws NameNotFoundException for an unknown package.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * PackageManager calls that go over binder: a failed query gives an empty list, never null.
 */
public class BinderUtils {

    public static List<ResolveInfo> queryIntentServices(PackageManager pm, Intent intent, int flags) {
        List<ResolveInfo> list = null;
        try {
            list = pm.queryIntentServices(intent, flags);
        } catch (RuntimeException e) {
        }
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String pkg, int flags)
            throws PackageManager.NameNotFoundException {
        // Unlike the list queries, runtime failures here reach the caller.
        return pm.getPackageInfo(pkg, flags);
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        List<PackageInfo> list = null;
        try {
            list = pm.getInstalledPackages(flags);
        } catch (RuntimeException e) {
        }
        return list != null ? list : new ArrayList<PackageInfo>();
    }
}
