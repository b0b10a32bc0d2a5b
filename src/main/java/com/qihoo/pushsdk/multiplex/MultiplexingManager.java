package com.qihoo.pushsdk.multiplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * Keeps one push service alive among the apps of the device that share the SDK: the one that
 * starts last announces itself with a broadcast on the tag, and every other one stops.
 */
public class MultiplexingManager {
    private final Context mContext;
    private final MultiplexCallback mCallback;
    private final String mAction;
    private volatile boolean mInactive;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The app's own announcement also arrives here and is ignored by comparing package
            // names.
            if (!TextUtils.equals(intent.getStringExtra("pkg"), mContext.getPackageName())) {
                mInactive = true;
                mCallback.onStopRequested();
            }
        }
    };

    /**
     * @param kind the kind of component that is shared, sent with the announcement
     */
    public <T extends Context & MultiplexCallback> MultiplexingManager(T service, String tag, String kind) {
        mContext = service;
        mCallback = service;
        // For example, tag "a" and kind "b" give the action "a.b".
        mAction = tag + "." + kind;
    }

    /**
     * Registers before it announces, so any later announcement from another app is received.
     */
    public void start() {
        mContext.registerReceiver(mReceiver, new IntentFilter(mAction));
        mContext.sendBroadcast(new Intent(mAction).putExtra("pkg", mContext.getPackageName()));
        mInactive = false;
        mCallback.onKeepAliveRequest();
    }

    public boolean isInactive() {
        return mInactive;
    }

    public void release() {
        // Safe to call twice, or before start.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
