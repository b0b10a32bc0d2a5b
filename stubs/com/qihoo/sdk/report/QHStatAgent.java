/*
 * STAND-IN for the statistics SDK and its server: init, activity tracking, crash and survival
 * reports and each event with its parameters are recorded here, in memory, and can be read back
 * with events().
 */
package com.qihoo.sdk.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QHStatAgent {
    private static final List<String> sEvents = new ArrayList<>();

    private static synchronized void record(String event) {
        sEvents.add(event);
    }

    public static synchronized List<String> events() {
        return new ArrayList<>(sEvents);
    }

    public static void init(Context context) {
        record("init " + context.getPackageName());
    }

    /** Records each activity shown and left. */
    public static void registerActivity(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                record("page_start " + activity.getClass().getSimpleName());
            }

            public void onActivityPaused(Activity activity) {
                record("page_end " + activity.getClass().getSimpleName());
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void survivalFeedback(Context context) {
        record("survival");
    }

    /** Records an uncaught exception, then hands it on. */
    public static void onError(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record("crash " + e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        record("event " + eventId + " " + (params == null ? "{}" : new java.util.TreeMap<>(params)));
    }
}
