package com.qihoo.pushsdk.cx;

import android.content.Context;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

/**
 * The app's entry to push: register the service that gets the events, then start. Once started,
 * push is restarted after the process dies (the flag is kept in the settings).
 */
public class PushClientAgent {
    private static final PushClientAgent sInstance = new PushClientAgent();

    public static PushClientAgent getInstance() {
        return sInstance;
    }

    /**
     * Reports that the SDK is active in this app.
     */
    public void activeStatistics(Context context) {
        QDasManager.startAliveEvent(context);
    }

    public void registerPushIntentService(Context context, Class<? extends PushIntentService> service) {
        SharePreferenceUtils.getInstance(context).setPushIntentService(service.getName());
    }

    /**
     * The context is set first, because later calls read it through AppContext. The restart flag
     * is kept in the settings and survives the process.
     */
    public void start(Context context) {
        AppContext.setContext(context.getApplicationContext());
        SharePreferenceUtils.getInstance(context).setNeedRestart(true);
        PushService.startPush(context, PushClientConfig.getAppKey(context), PushClientConfig.getDeviceId(context));
    }

    /**
     * Returns false until start has set the context in this process.
     */
    public boolean getNeedRestart() {
        Context context = AppContext.getContext();
        return context != null && SharePreferenceUtils.getInstance(context).getNeedRestart();
    }
}
