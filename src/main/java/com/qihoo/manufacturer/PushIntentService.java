/*
 * Turns each start of the service into at most one callback: the PushMessageModel carried in the
 * intent extra is matched by its messageType to one abstract method. The service then stops that
 * start, whether or not a callback ran.
 */
package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's receiver of push events: each event arrives as a start of this service and goes to
 * the callback of its type.
 */
public abstract class PushIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent, and a missing extra or a missing type is treated
        // the same way: no callback runs, but the start is still stopped below.
        PushMessageModel model = intent == null ? null
                : (PushMessageModel) intent.getSerializableExtra(PushMessageManager.EXTRA_MODEL);
        if (model != null && model.messageType != null) {
            switch (model.messageType) {
                case "key_on_connected":
                    onConnected();
                    break;
                case "key_on_disconnected":
                    onDisconnected();
                    break;
                case "key_receive_through_message":
                    onReceivePassThroughMessage(model);
                    break;
                case "key_notification_arrived":
                    onNotificationMessageArrived(model);
                    break;
                case "key_notification_clicked":
                    onNotificationMessageClicked(model);
                    break;
                case "key_on_token":
                    onToken(model);
                    break;
                case "key_on_set_alias":
                    onSetAlias(model);
                    break;
                // Unknown type strings are dropped without notice.
                default:
                    break;
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so a second
        // event that is already queued still gets handled.
        stopSelf(startId);
        // After the process is killed, the service is not recreated and pending events are not
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onReceivePassThroughMessage(PushMessageModel model);

    public abstract void onNotificationMessageClicked(PushMessageModel model);

    @Deprecated
    public abstract void onNotificationMessageArrived(PushMessageModel model);

    public abstract void onToken(PushMessageModel model);

    public abstract void onSetAlias(PushMessageModel model);
}
