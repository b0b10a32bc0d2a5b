package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;

/**
 * The files of the account service: all live in the app's files directory, where JsonStore and
 * the client's blacklist write theirs. The stop flag switches the service off; the in-use flag's
 * modification time tells when the service was last started.
 */
public class ServiceFileUtils {
    private static final String STOP_FLAG_FILE = "qihoo360_accounts_service.stop";
    private static final String INUSE_FLAG_FILE = "qihoo360_accounts_service.inuse";
    private static final String ACCOUNTS_FILE = "E1B4F6FFDAFAAB413A534D99632C27E4";

    public static String getPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static File getStopFlagFile(Context context) {
        return new File(getPath(context), STOP_FLAG_FILE);
    }

    /** The stop flag of the package that holds the resolved service; null if it names no package. */
    public static File getStopFlagFile(Context context, ResolveInfo service) {
        return packageFile(context, service, STOP_FLAG_FILE);
    }

    public static File getInuseFlagFile(Context context, ResolveInfo service) {
        return packageFile(context, service, INUSE_FLAG_FILE);
    }

    public static void initStopFlagFile(Context context) {
        touch(getStopFlagFile(context));
    }

    public static void initInuseFlagFile(Context context) {
        touch(new File(getPath(context), INUSE_FLAG_FILE));
    }

    public static void deleteStopFlagFile(Context context) {
        // The result of delete is ignored: a missing file counts as already deleted.
        getStopFlagFile(context).delete();
    }

    public static void deleteInuseFlagFile(Context context) {
        new File(getPath(context), INUSE_FLAG_FILE).delete();
    }

    public static void deleteAccountsFile(Context context) {
        // The store has a .dat and a .new file. Both are removed, so neither copy is left behind.
        new File(getPath(context), ACCOUNTS_FILE + ".dat").delete();
        new File(getPath(context), ACCOUNTS_FILE + ".new").delete();
    }

    private static File packageFile(Context context, ResolveInfo service, String name) {
        // Null when the resolve result carries no application data; callers must check for null.
        if (service == null || service.serviceInfo == null || service.serviceInfo.applicationInfo == null) {
            return null;
        }
        // The calling app's own service uses its files directory directly; another package's is
        // reached through its data directory.
        if (context.getPackageName().equals(service.serviceInfo.packageName)) {
            return new File(getPath(context), name);
        }
        String dataDir = service.serviceInfo.applicationInfo.dataDir;
        // Assumes the other package's files directory is dataDir + "/files"; null when no data
        // directory is given.
        return dataDir == null ? null : new File(dataDir + "/files", name);
    }

    private static void touch(File file) {
        try {
            // An existing file only has its modification time updated, which is what the in-use
            // flag's time relies on.
            if (!file.createNewFile()) {
                file.setLastModified(System.currentTimeMillis());
            }
        } catch (IOException e) {
        }
    }
}
