package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Push SDK logging: to logcat, and to a file when file logging is on.
 */
public class LogUtils {
    private static boolean sLogcat = true;
    private static boolean sFileLog;
    private static File sFile;

    public static void setLogcatLog(boolean enable) {
        sLogcat = enable;
    }

    /**
     * The log file defaults to push_log.txt in the app's files directory.
     */
    public static void initFileLog(Context context) {
        if (sFile == null && context != null) {
            sFile = new File(context.getFilesDir(), "push_log.txt");
        }
    }

    public static void setFileLog(boolean enable) {
        sFileLog = enable;
    }

    public static void setFileLogPath(File path) {
        sFile = path;
    }

    /**
     * Each file line is the time in milliseconds, the tag and the message, appended. The class
     * lock keeps lines from this process's threads whole.
     */
    public static void d(String tag, String msg) {
        if (sLogcat) {
            Log.d(tag, String.valueOf(msg));
        }
        if (sFileLog && sFile != null) {
            synchronized (LogUtils.class) {
                try (FileWriter w = new FileWriter(sFile, true)) {
                    w.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    // logging never breaks push
                }
            }
        }
    }
}
