/*
 * Builds a description for each service that resolves the account-service action. It drops
 * services whose version metadata is missing, malformed or out of range, and installed ones marked
 * stopped by a flag file. Null means the service is skipped. Otherwise the description carries the
 * protocol and implementation numbers plus the install, APK-modified and last-used times.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {
    private final static String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(final Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    public QihooServicesCache(final Context context, final String intenttag) {
        super(context, intenttag);
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(final PackageManager pm,
            final ResolveInfo defaultResolve, final String packageName) {

        String verstr = null;
        try {
            // Missing metadata throws here; the throwable is swallowed, leaving verstr null so the
            // empty check below rejects the service.
            verstr = defaultResolve.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (final Throwable e) {
        }

        if (TextUtils.isEmpty(verstr)) {
            // 没有版本信息
            return null;
        }

        // The value must have the form "protocol-implementation". For example "2-1" gives proto 2
        // and impl 1 and passes. "2-3" (impl over 2), "1-1" (proto under 2), "0-1" (zero) and "2"
        // (one part) all return null.
        final String[] verarray = verstr.split("-");
        if (verarray == null || verarray.length != 2) {
            return null;
        }

        int proto = 0;
        int impl = 0;
        try {
            proto = Integer.valueOf(verarray[0]);
            impl = Integer.valueOf(verarray[1]);
        } catch (final Throwable e) {
            return null;
        }

        // 版本号必须大于0
        if (proto == 0 || impl == 0)
            return null;

        // 低版本，直接去掉
        if (proto < 2)
            return null;

        // 高于最新版本的，忽略
        if (impl > 2)
            return null;

        PackageInfo pinfo = null;
        long date = 0;
        // API10以下无安装时间，直接置默认为0
        try {
            // If the package lookup throws, pinfo stays null and date is 0, which also skips the
            // stop-flag and timestamp reads below.
            pinfo = BinderUtils.getPackageInfo(pm, packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                date = getPackageInfoFirstInstallTime(pinfo);
        } catch (final Throwable e) {
            date = 0;
        }

        if (pinfo != null) {
            final File stopflag = ServiceFileUtils.getStopFlagFile(mContext, defaultResolve);
            if (stopflag != null && stopflag.exists()) {
                // 后台服务配置为停止服务，则不将其加入到可选服务中
                return null;
            }
        }

        long lastUsed = 0;
        long lastModified = 0;

        if (pinfo != null) { // 没有安装的服务不处理这些数据
            try {
                final File inuseFile = ServiceFileUtils.getInuseFlagFile(mContext, defaultResolve);
                // File.lastModified returns 0 for a missing file, so a service with no in-use flag
                // file keeps lastUsed at 0.
                lastUsed = inuseFile.lastModified();
            } catch (final Throwable e) {
            }

            try {
                final String deskApkSource = defaultResolve.serviceInfo.applicationInfo.sourceDir;
                // Modification time of the installed APK file; any failure leaves it at 0.
                lastModified = new File(deskApkSource).lastModified();
            } catch (final Throwable e) {
            }
        }

        return new QihooServiceDescription(
                packageName, proto, impl, date, lastModified, lastUsed);
    }
}
