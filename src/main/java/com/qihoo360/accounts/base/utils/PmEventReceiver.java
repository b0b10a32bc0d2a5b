/*
 * Broadcast receiver that reports removed packages to one listener: registerReceiver subscribes to
 * ACTION_PACKAGE_REMOVED with the package scheme, and each removal that is not part of an update
 * is passed on as action 3 with the package name.
 */
package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells its listener of each package that leaves the device (action 3); a package that is only
 * being replaced does not count.
 */
public class PmEventReceiver extends BroadcastReceiver {

    public interface IPmEventListener {
        void onPackageEvent(int action, String pkg);
    }

    private final IPmEventListener mListener;

    public PmEventReceiver(IPmEventListener listener) {
        mListener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed so the call may be repeated.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // For a package:com.example URI the scheme-specific part is com.example.
            mListener.onPackageEvent(3, data.getSchemeSpecificPart());
        }
    }
}
