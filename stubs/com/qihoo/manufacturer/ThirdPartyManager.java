/*
 * STAND-IN for the phone makers' push channels (Xiaomi, OPPO, Meizu), which this app does not
 * carry: there is no maker channel here, so there is no status to ask for.
 */
package com.qihoo.manufacturer;

import android.content.Context;

public class ThirdPartyManager {
    private static final ThirdPartyManager sInstance = new ThirdPartyManager();

    public static ThirdPartyManager getInstance() {
        return sInstance;
    }

    public void queryPushStatus(Context context) {
    }
}
