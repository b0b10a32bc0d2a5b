package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PmUtils {
    /**
     * Readies an intent for the activity that should open it.
     *
     * @param preferPackage when the preferred package can open it, it is sent there
     * @param newTask       adds FLAG_ACTIVITY_NEW_TASK, for starting from a context that is not an
     *                      activity
     * @return false when no activity can open the intent
     */
    public static boolean updateIntentPriorityPackage(Context context, Intent intent, boolean preferPackage,
            boolean newTask, String preferredPackage) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept an implicit intent, as
        // startActivity would.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // With no activity the intent is left unchanged, and the caller should not start it.
        if (activities == null || activities.isEmpty()) {
            return false;
        }
        if (preferPackage) {
            for (ResolveInfo info : activities) {
                // When the preferred package is absent, the intent stays open to any matching
                // activity.
                if (info.activityInfo != null && info.activityInfo.packageName.equals(preferredPackage)) {
                    intent.setPackage(preferredPackage);
                    break;
                }
            }
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return true;
    }
}
