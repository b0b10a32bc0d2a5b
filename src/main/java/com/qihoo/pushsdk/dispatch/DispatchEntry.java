/*
 * Holds one cached list of push server addresses, a retry counter and the elapsedRealtime of the
 * last update. isExpired checks the list's age against StackConfig's dispatcher timeout and
 * empties the list once that age is exceeded. A later isEmpty call then reports no addresses.
 */
package com.qihoo.pushsdk.dispatch;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DispatchEntry {
    private static final String TAG = "DispatchEntry";

    /**
     * ip retry count
     */
    private int retryCount = 0;

    /**
     * ip last update time
     */
    private long lastUpdateTime = 0;


    /**
     * setIps replaces this reference, while isExpired clears whichever list it currently holds in
     * place.
     */
    public List<PushConfig> ips = new ArrayList<PushConfig>();

    public synchronized void setIps(List<PushConfig> ips) {
        this.ips = ips;
    }

    public synchronized boolean isEmpty() {
        return this.ips == null || this.ips.isEmpty();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public boolean isExpired() {
        long nowTime = SystemClock.elapsedRealtime();
        // With the default 24-hour timeout of 86,400,000 ms, a list updated at 1,000 ms counts as
        // expired from 86,400,001 ms on. A fresh entry with lastUpdateTime 0 counts as expired
        // once uptime passes the timeout.
        final boolean isExpires = (nowTime - lastUpdateTime) > StackConfig.getInstance().getDispatcherConfigTimeOut();
        if (isExpires) {
            LogUtils.d(TAG, "isExpires is true,and clear the pushConfig list");
            ips.clear();
        }

        return isExpires;
    }
}
