/*
 * A process-wide singleton bound to the application context. enableKeepAlive sets or cancels a
 * repeating alarm that starts PushService with ACTION_CHECK_CONN. disableKeepAlive switches the
 * SyncProvider component on or off according to its argument.
 */
package com.qihoo.pushsdk.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;

/**
 * The ways push is kept alive: a periodic connection check (job) and the account sync provider.
 */
public class KeepAliveConfig {
    public static boolean bootKeepLive = true;
    public static boolean jobKeepLive = true;
    public static boolean accountKeepLive = true;

    private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    private static KeepAliveConfig sInstance;
    private final Context mContext;

    private KeepAliveConfig(Context context) {
        // Keeps the application context so the singleton never holds an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized KeepAliveConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeepAliveConfig(context);
        }
        return sInstance;
    }

    /**
     * Turns the periodic connection check on or off.
     */
    public void enableKeepAlive(boolean enable) {
        Intent check = new Intent(mContext, PushService.class).setAction(PushService.ACTION_CHECK_CONN);
        // The same service, action and request code 0 yield an equal PendingIntent on every call,
        // so the cancel path matches the alarm set earlier. FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        PendingIntent operation = PendingIntent.getService(mContext, 0, check,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (enable) {
            // ELAPSED_REALTIME does not wake the device. The first trigger is 15 minutes after
            // boot, which is usually already past, so the first check comes soon; after that the
            // system may shift each check to batch it with others.
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, CHECK_INTERVAL, CHECK_INTERVAL, operation);
        } else {
            alarms.cancel(operation);
        }
    }

    /**
     * Switches the account keep-alive: enabled, the sync provider is on; else it is off.
     */
    public void disableKeepAlive(boolean enable) {
        // DONT_KILL_APP keeps the running process alive while the component's state changes.
        mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(mContext, SyncProvider.class),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
