package com.qihoo360.accounts.config;

import android.content.Context;

/**
 * Start-up of the account screens' resources. No skin is shipped, so there is nothing to load:
 * StyleResourceManager answers with the app's own resources.
 */
public class ResourceManager {
    /**
     * Kept empty: callers may call it, and nothing needs loading first.
     */
    public static void init(Context context) {
    }
}
