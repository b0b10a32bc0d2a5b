package com.qihoo.manufacturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/**
 * Hands push events to the PushIntentService the app registered.
 */
public class PushMessageManager {
    public static final String EXTRA_MODEL = "push_message_model";
    private static final PushMessageManager sInstance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return sInstance;
    }

    /**
     * Drops the event when no service is registered.
     */
    public void sendMessage(Context context, PushMessageModel model) {
        Intent intent = createIntent(context, model);
        if (intent != null) {
            context.startService(intent);
        }
    }

    /**
     * The intent that delivers the model to the registered service, or null when none is
     * registered.
     */
    public Intent createIntent(Context context, PushMessageModel model) {
        // Holds the class name stored by PushClientAgent.registerPushIntentService.
        String service = SharePreferenceUtils.getInstance(context).getPushIntentService();
        if (service == null) {
            return null;
        }
        // The component is looked up in the app's own package, so the registered service must live
        // there.
        return new Intent().setComponent(new ComponentName(context.getPackageName(), service))
                .putExtra(EXTRA_MODEL, model);
    }
}
