package com.qihoo360.sso.utils;

import android.content.Context;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the services to bind one at a time, best first: the newest service version, then the
 * one in use most recently (firstCreateTime holds the time its in-use flag was touched).
 */
public class ServiceSearchTools {
    private final List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mServices;
    /**
     * This is the caller's list and is changed here. Passing the same list to a new instance
     * carries over what was already handed out.
     */
    private final ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mTried;

    /** services may be null: nothing is then found. tried collects what lookupService handed out. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ServiceSearchTools(Context context,
            List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> services, ArrayList tried) {
        mServices = services;
        mTried = tried;
    }

    /** The best service not handed out yet; null once all have been. */
    public RegisteredServicesCache.ServiceInfo<QihooServiceDescription> lookupService() {
        RegisteredServicesCache.ServiceInfo<QihooServiceDescription> best = null;
        if (mServices != null) {
            for (RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info : mServices) {
                // Strict comparison keeps the earlier entry on a tie. For example, versions 3, 5,
                // 5 with times 10, 20, 30 are handed out third, then second, then first.
                if (info != null && !mTried.contains(info) && (best == null || isBetter(info.type, best.type))) {
                    best = info;
                }
            }
        }
        if (best != null) {
            // Recorded so the next call skips this service. Null entries are never returned.
            mTried.add(best);
        }
        return best;
    }

    private static boolean isBetter(QihooServiceDescription a, QihooServiceDescription b) {
        // A higher svcVersion always wins. firstCreateTime decides only between services of equal
        // version.
        if (a.svcVersion != b.svcVersion) {
            return a.svcVersion > b.svcVersion;
        }
        return a.firstCreateTime > b.firstCreateTime;
    }
}
