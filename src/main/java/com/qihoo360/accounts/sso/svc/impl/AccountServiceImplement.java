/*
 * Backs a bound Android accounts service. Unless the stop flag file exists, onCreate builds the
 * accounts model and binder and starts listening for package events. Each accepted bind returns
 * mBinder and, in a background task, scans installed services for the start-service action. It
 * keeps packages that declare a service version, have no stop flag, and pass signature and
 * server-permission checks. When the scan ends, the accepted list is published to
 * AccountsModel.availableService, and a package event with action 3 detaches that package's
 * account from the model.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.SignatureParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountServiceImplement {
    private final static String TAG = "ACCOUNT.AccountServiceImplement";

    private final Context mContext;

    private QihooServiceManagerService mBinder;

    private boolean mInitialized;

    /**
     * The same list object is handed to AccountsModel.availableService, so later scans change that
     * list too. The indexOf check keeps a package from being added twice.
     */
    private List<String> mPackages = new ArrayList<String>();
    private AccountsModel mModel;

    public AccountServiceImplement(Context context) {
        mContext = context;
    }

    public void onCreate() {
        File stopFlagFile = ServiceFileUtils.getStopFlagFile(mContext);
        if (stopFlagFile != null && stopFlagFile.exists()) return;
        if (!mInitialized) {
            mInitialized = true;
            doInitialize();
        }
    }

    public void onDestroy() {
        if (mInitialized) {
            mInitialized = false;
            doRelease();
        }
    }

    public IBinder onBind(Intent intent) {
        if (intent == null) return null;

        File stopFlagFile = ServiceFileUtils.getStopFlagFile(mContext);
        if (stopFlagFile != null && stopFlagFile.exists()) return null;

        // A bind that doesn't pass an sdk_version of at least 1 gets no binder, and a missing
        // extra counts as 0.
        int vc = intent.getIntExtra("sdk_version", 0);
        if (vc < 1) {
            return null;
        }
        // The scan queries the package manager and verifies signatures, so it runs off the main
        // thread. onPostExecute then assigns the list on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                generateServicesMap();
                return null;
            }

            @Override
            protected void onPostExecute(final Void v) {
                AccountsModel.availableService = mPackages;
            }

        }.execute();

        return mBinder;
    }

    private void generateServicesMap() {
        try {
            Intent i = new Intent("com.qihoo360.accounts.action.START_SERVICE");
            List<ResolveInfo> ris = BinderUtils.queryIntentServices(mContext.getPackageManager(), i,
                    PackageManager.GET_META_DATA);
            for (ResolveInfo ri : ris) {
                ServiceInfo si = ri.serviceInfo;
                // Skips packages accepted by an earlier scan. Rejected packages are not
                // remembered, so they are checked again on the next bind.
                final int existingIdx = mPackages.indexOf(si.packageName);
                if (existingIdx >= 0) {
                    continue;
                }

                PackageManager pm = mContext.getPackageManager();
                parseServiceAttributes(pm, ri, si.packageName);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A package is accepted only if its service meta-data carries a non-empty version string, it
     * has no stop flag file, and doAuth passes. A failure while looking up the package or its stop
     * flag is ignored, and the package still goes on to doAuth.
     */
    public void parseServiceAttributes(PackageManager pm, ResolveInfo ri, String packageName) {
        String svcVersion = null;
        try {
            svcVersion = ri.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(svcVersion)) {
            return;
        }
        try {
            BinderUtils.getPackageInfo(pm, packageName, 0);
            File stopFlagFile = ServiceFileUtils.getStopFlagFile(mContext, ri);
            if (stopFlagFile != null && stopFlagFile.exists()) {
                return;
            }
        } catch (Throwable e) {
        }
        if (doAuth(packageName)) {
            mPackages.add(packageName);
        }
    }

    /**
     * Requires both a signature match from SignatureParser.verify and server permission in the
     * package's app permission info.
     */
    private boolean doAuth(String packageName) {
        SignatureParser sp = new SignatureParser(packageName);
        if (!sp.verify(mContext)) {
            return false;
        }
        if (!sp.getAppPermissionInfo().hasServerPermission()) {
            return false;
        }
        return true;
    }

    private final void doInitialize() {
        ServiceFileUtils.initInuseFlagFile(mContext);
        mModel = new AccountsModel(mContext);
        mBinder = new QihooServiceManagerService(mContext, mModel);
        mPmEventReceiver.registerReceiver(mContext);
    }

    private final void doRelease() {
        mPmEventReceiver.unregisterReceiver(mContext);
        mBinder.close();
    }

    private final PmEventReceiver.IPmEventListener mPmEventListener = new PmEventReceiver.IPmEventListener() {
        @Override
        public void onPackageEvent(final int action, final String packageName) {
            handlePackageEvent(action, packageName);
        }
    };

    private final PmEventReceiver mPmEventReceiver = new PmEventReceiver(mPmEventListener);

    private final void handlePackageEvent(final int action, final String packageName) {
        // Only action 3 is handled, and other package events are ignored.
        if (action == 3) {
            mModel.detachAccount(packageName);
        }
    }

}
