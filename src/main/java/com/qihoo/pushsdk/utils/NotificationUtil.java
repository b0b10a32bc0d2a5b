/*
 * Builds and posts one notification for a push message, on its own channel on Android O and later.
 * Tapping it starts a service with a copy of the message retagged "key_notification_clicked", and
 * PushMessageManager builds that intent. PushClientConfig supplies the maximum count, an optional
 * custom layout and an optional small icon name, each looked up at post time.
 */
package com.qihoo.pushsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;

/**
 * Shows a notification message; tapping it delivers the message to the app again as
 * "key_notification_clicked". With a maximum set, the oldest shown notification makes room.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "qpush";
    /**
     * Next notification id, shared by all calls and guarded by the synchronized showNotification.
     */
    private static int sNextId;

    public static synchronized void showNotification(Context context, PushMessageModel model) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int max = PushClientConfig.getMaxNotificationNumber();
        // With a maximum of 3 the ids run 0, 1, 2, 0 and so on, so the fourth post reuses id 0 and
        // replaces that notification. With no maximum each post gets a new id.
        int id = max > 0 ? sNextId++ % max : sNextId++;

        PushMessageModel clicked = copyAs(model, "key_notification_clicked");
        Intent click = PushMessageManager.getInstance().createIntent(context, clicked);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setContentTitle(model.title).setContentText(model.description).setAutoCancel(true)
                .setSmallIcon(smallIcon(context));
        if (click != null) {
            // The id is also the request code, so each notification id keeps its own pending
            // intent, and FLAG_UPDATE_CURRENT replaces its extras when an id comes round again.
            builder.setContentIntent(PendingIntent.getService(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        int layout = resource(context, PushClientConfig.getUserDefinedLayoutName(), "layout");
        // getIdentifier yields 0 for an unknown or unset name, and then the standard title and
        // text view stays.
        if (layout != 0) {
            builder.setContent(new RemoteViews(context.getPackageName(), layout));
        }
        manager.notify(id, builder.build());
    }

    private static int smallIcon(Context context) {
        int icon = resource(context, PushClientConfig.getAlphaIconName(), "drawable");
        // Fallback order is the configured icon, then the app's own icon, then a platform chat
        // icon, so a small icon is always set.
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }

    private static int resource(Context context, String name, String type) {
        return TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static PushMessageModel copyAs(PushMessageModel model, String type) {
        // A separate copy is sent so the model passed in keeps its own message type.
        PushMessageModel copy = new PushMessageModel();
        copy.messageId = model.messageId;
        copy.messageSource = model.messageSource;
        copy.title = model.title;
        copy.description = model.description;
        copy.jumpData = model.jumpData;
        copy.passThrough = model.passThrough;
        copy.messageType = type;
        return copy;
    }
}
