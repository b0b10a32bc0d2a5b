/*
 * STAND-IN for the push statistics SDK and its server: each event is recorded here, in memory,
 * and can be read back with events().
 */
package com.qihoo.qdas;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.qihoo.manufacturer.PushMessageModel;

import java.util.ArrayList;
import java.util.List;

public class QDasManager {
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void startAliveEvent(Context context) {
        sEvents.add("alive");
    }

    /**
     * A notification message arrived; recorded with whether the user lets the app notify.
     */
    public static synchronized void notificationEnableEvent(Context context, PushMessageModel model) {
        sEvents.add("notification " + model.messageId + " enabled=" + NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    public static synchronized List<String> events() {
        return new ArrayList<String>(sEvents);
    }
}
