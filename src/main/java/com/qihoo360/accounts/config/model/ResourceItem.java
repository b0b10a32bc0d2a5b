package com.qihoo360.accounts.config.model;

/**
 * The resource that stands for a resource id of the account screens.
 */
public class ResourceItem {
    private final int mId;

    public ResourceItem(int id) {
        mId = id;
    }

    public boolean isEmpty() {
        // 0 is never a valid Android resource id, so it marks no resource.
        return mId == 0;
    }

    public int getId() {
        return mId;
    }
}
