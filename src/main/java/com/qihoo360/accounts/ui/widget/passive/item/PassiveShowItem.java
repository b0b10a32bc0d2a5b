package com.qihoo360.accounts.ui.widget.passive.item;

import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

/**
 * One login entry: its login type, what a tap does, and how it looks (icon, name and colour; the
 * main-button name when it is the first entry).
 */
public class PassiveShowItem {
    private final String mPlatformName;
    private final IAuthListenerProcessor mProcessor;
    private final int mIconRes;
    private final int mShowNameRes;
    private final int mMainShowNameRes;
    private final int mShowColorResId;

    /**
     * Package-private: entries are made by PassiveShowItemFactory. All fields are final, so an
     * item never changes after creation.
     */
    PassiveShowItem(String platformName, IAuthListenerProcessor processor, int iconRes, int showNameRes,
            int mainShowNameRes, int showColorResId) {
        mPlatformName = platformName;
        mProcessor = processor;
        mIconRes = iconRes;
        mShowNameRes = showNameRes;
        mMainShowNameRes = mainShowNameRes;
        mShowColorResId = showColorResId;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public IAuthListenerProcessor getProcessor() {
        return mProcessor;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getShowNameRes() {
        return mShowNameRes;
    }

    public int getShowColorResId() {
        return mShowColorResId;
    }

    /**
     * The main button uses the same icon as the list entry; only its name, getMainShowNameRes,
     * differs.
     */
    public int getMainIconRes() {
        return mIconRes;
    }

    public int getMainShowNameRes() {
        return mMainShowNameRes;
    }
}
