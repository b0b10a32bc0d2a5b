/*
 * Keeps a live map from package name to the services that answer a given intent action. The
 * subclass decides, through parseServiceAttributes, which services count and what typed value V to
 * store for each. The constructor fills the map synchronously, then registers a package broadcast
 * receiver that keeps it current: removals drop the package's entry, and additions re-query that
 * one package on a background thread. Every read and write of the map holds mServicesLock, and
 * getAllServices hands out a copy. Owners should call close when done, which unregisters the
 * receiver; finalize calls it as a fallback.
 */
package com.qihoo360.sso;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.qihoo360.accounts.base.utils.BinderUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RegisteredServicesCache<V> {
    private static final String TAG = "ServiceCache";
    private final Object mServicesLock = new Object();
    private Map<String /* package name */, ServiceInfo<V>> mServices =
            new HashMap<String, ServiceInfo<V>>();
    private final String mFilterAction;
    protected final Context mContext;
    
    /**
     * Held atomically so that close, whether called by the owner or by the finalizer thread,
     * unregisters the receiver at most once; later calls see null and do nothing.
     */
    private final AtomicReference<BroadcastReceiver> mReceiver;

    public RegisteredServicesCache(Context context, String action) {
        mContext = context;
        mFilterAction = action;
        // Runs on the constructing thread before any receiver exists, so the starting map comes
        // from this single scan.
        generateServicesMap();

        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uri = intent.getData();
                // For a data URI with the "package" scheme, the scheme-specific part is the bare
                // package name, which is the map key.
                String packageName = uri.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    synchronized (mServicesLock) {
                        mServices.remove(packageName);
                    }
                } else {
                    // Any action other than removal starts a fresh lookup for just this package;
                    // the only other action registered is ACTION_PACKAGE_ADDED.
                    queryServices(packageName);
                }
            }
        };
        
        mReceiver = new AtomicReference<BroadcastReceiver>(r);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(r, intentFilter);
    }

    public List<ServiceInfo<V>> getAllServices() {
        synchronized (mServicesLock) {
            // Returns a snapshot copy, so callers may iterate it while the receiver or query
            // threads change the map.
            return new ArrayList<ServiceInfo<V>>(mServices.values());
        }
    }

    public void close() {
        // getAndSet makes the check-and-clear atomic. An unregister failure, such as for a
        // receiver that is no longer registered, is swallowed.
        BroadcastReceiver r = mReceiver.getAndSet(null);
        if (r != null) {
            try {
                mContext.unregisterReceiver(r);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
    
    private void queryServices(final String packageName) {
        // Each broadcast starts its own thread, which keeps the package manager lookup and the
        // subclass parsing off the receiver's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                // The lookup targets an explicit component with a fixed class name inside the
                // given package, not mFilterAction, so only that service class can match.
                i.setComponent(new ComponentName(packageName, "com.qihoo360.accounts.sso.svc.AccountService"));
                List<ResolveInfo> services = BinderUtils.queryIntentServices(
                        mContext.getPackageManager(), i, PackageManager.GET_META_DATA);
                // Only the first match is used. With no match, or a null parse result, any
                // existing entry for the package is left as it was.
                if (services != null && services.size() > 0) {
                    final ResolveInfo resolveInfo = services.get(0);
                    ServiceInfo<V> info = parseServiceInfo(resolveInfo);
                    if (info == null) {
                        return;
                    }
                    synchronized (mServicesLock) {
                        mServices.put(packageName, info);
                    }
                }
            }
        }).start();
    }

    private void generateServicesMap() {
        try {
            // Parsing runs outside the lock and the map is replaced in one locked step, so readers
            // never see a half-filled map.
            ArrayList<ServiceInfo<V>> services = new ArrayList<ServiceInfo<V>>();
            List<ResolveInfo> resolveInfos = BinderUtils.queryIntentServices(
                    mContext.getPackageManager(), new Intent(mFilterAction),
                    PackageManager.GET_META_DATA);
            // Any failure here, including a null result list, lands in the catch below and leaves
            // the map untouched, which means empty during construction.
            for (ResolveInfo resolveInfo : resolveInfos) {
                ServiceInfo<V> info = parseServiceInfo(resolveInfo);
                if (info == null) {
                    continue;
                }
                services.add(info);
            }
            synchronized (mServicesLock) {
                mServices.clear();
                for (ServiceInfo<V> info : services) {
                    // Entries are keyed by package name, so when one package has several matching
                    // services, the last one in resolveInfos wins.
                    mServices.put(info.componentName.getPackageName(), info);
                }
            }
        } catch (Throwable e) {
        }
    }
    
    private ServiceInfo<V> parseServiceInfo(ResolveInfo service) {
        android.content.pm.ServiceInfo si = service.serviceInfo;
        final PackageManager pm = mContext.getPackageManager();

        // A null from the subclass means the service is rejected and gets no entry.
        V v = parseServiceAttributes(pm, service, si.packageName);
        if (v == null) {
            return null;
        }

        final ComponentName componentName = new ComponentName(si.packageName, si.name);
        final int uid = service.serviceInfo.applicationInfo.uid;
        ServiceInfo<V> info = new ServiceInfo<V>(v, componentName, uid);
        return info;
    }

    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo service, String packageName);
    
    /**
     * Immutable pairing of the subclass's parsed value with the service's component and the owning
     * application's uid; only this cache can construct it.
     */
    public static class ServiceInfo<V> {
        public final V type;
        public final ComponentName componentName;
        public final int uid;

        private ServiceInfo(V type, ComponentName componentName, int uid) {
            this.type = type;
            this.componentName = componentName;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + type + ", " + componentName + ", uid " + uid;
        }
    }
    
    protected static final long getPackageInfoFirstInstallTime(PackageInfo pkgInfo) {
        if (pkgInfo == null) {
            return 0;
        }
        Field installTimeField;
        Object installTimeObj;
        long installTime = 0;
        try {
            // The value is read by reflection as a public field named firstInstallTime. If the
            // field is absent, inaccessible or not a Long, the method falls back to 0, as it does
            // for a null pkgInfo.
            installTimeField = pkgInfo.getClass().getField("firstInstallTime");
            installTimeObj = installTimeField.get(pkgInfo);
            if (installTimeObj instanceof Long) {
                installTime = (Long) installTimeObj;
            }
        } catch (Exception e) {
        }
        return installTime;
    }
}
