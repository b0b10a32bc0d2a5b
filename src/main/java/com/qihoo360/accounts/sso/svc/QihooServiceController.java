/*
 * Holds process-wide switches for the accounts service and manages a stop flag on disk. The stop
 * flag file decides whether the service counts as enabled. controlServiceStatus creates or deletes
 * it and, only on a real change, also deletes the in-use flag and accounts files. The debug
 * switches start with CS auth, auth server and auth client on and with debug cert and bind-self
 * off. openDebugMode flips all five, and enableCsAuthInDebugMode is the only setter that can move
 * its switch both ways. initSSO installs a DefaultLocalAccounts as the service host callback.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;

public class QihooServiceController {

    /**
     * Shared across the whole process. It is set through installServiceHost, and each call
     * replaces any earlier callback.
     */
    public static ILocalAccountsCallback sServiceHostCallback = null;

    private static boolean sEnableCsAuth = true;
    private static boolean sAuthServerEnabled = true;
    private static boolean sAuthClientEnabled = true;
    
    private static boolean sDebugCertEnabled = false;
    private static boolean sDebugBindSelfEnabled = false;

    public static final boolean isServiceEnabled(Context context) {
        File stopFlagFile = ServiceFileUtils.getStopFlagFile(context);
        return !stopFlagFile.exists(); 
    }

    /**
     * Does nothing when the requested state already holds, so repeated calls don't wipe the
     * accounts file again. Example: enable=false with no stop file creates the stop file and
     * deletes the in-use and accounts files, and a second call sees the stop file and returns.
     */
    public static final void controlServiceStatus(Context context, boolean enable) {
        if (enable) {
            if (!isServiceEnabled(context)) {
                ServiceFileUtils.deleteStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        } else {
            if (isServiceEnabled(context)) {
                ServiceFileUtils.initStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        }
    }

    public static final void installServiceHost(ILocalAccountsCallback callback) {
        sServiceHostCallback = callback;
    }

    public static final void enableCsAuthInDebugMode(boolean enable) {
        sEnableCsAuth = enable;
    }
    
    public static final void disableAuthServerInDebugMode() {
        sAuthServerEnabled = false;
    }
    
    public static final void disableAuthClientInDebugMode() {
        sAuthClientEnabled = false;
    }
    
    public static final void enableDebugCertInDebugMode() {
        sDebugCertEnabled = true;
    }
    
    public static final void enableBindSelfInDebugMode() {
        sDebugBindSelfEnabled = true;
    }

    public static final boolean isCsAuthEnabled() {
        return sEnableCsAuth;
    }
    
    public static final boolean isAuthServerEnabled() {
        return sAuthServerEnabled;
    }
    
    public static final boolean isAuthClientEnabled() {
        return sAuthClientEnabled;
    }

    public static final boolean isDebugCertEnabled() {
        return sDebugCertEnabled;
    }
    
    public static final boolean isDebugBindSelfEnabled() {
        return sDebugBindSelfEnabled;
    }
    
    public static final void initSSO() {
        QihooServiceController.installServiceHost(new DefaultLocalAccounts());
    }
    
    @Deprecated
    public static final void initSSO(String appid, String ak, String sk) {
        ClientAuthKey.initialize(appid, ak, sk);
        QihooServiceController.installServiceHost(new DefaultLocalAccounts());
    }
    
    public static final void openDebugMode() {
        enableCsAuthInDebugMode(false);
        enableDebugCertInDebugMode();
        disableAuthServerInDebugMode();
        disableAuthClientInDebugMode();
        enableBindSelfInDebugMode();
    }
}
