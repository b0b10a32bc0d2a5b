package com.qihoo360.accounts.config;

import android.content.Context;

import com.qihoo360.accounts.config.model.ResourceItem;

/**
 * Which resource the account screens use for each of their resource ids. No skin is shipped, so
 * each id stands for the app's own resource.
 */
public class StyleResourceManager {
    private static final StyleResourceManager sImpl = new StyleResourceManager();

    public static StyleResourceManager getImpl() {
        return sImpl;
    }

    public ResourceItem getResourceItem(Context context, int resId) {
        // Returns a new item for each call around the same id; an id of 0 gives an empty item.
        return new ResourceItem(resId);
    }
}
