package com.qihoo360.accounts.base.utils;

import android.content.Context;

import com.qihoo360.accounts.ui.base.tools.SaverKeyTool;

/**
 * The key of the account store's encryption, built once per process as SaverKeyTool builds the
 * local savers' key.
 */
public class CommonUtils {
    public static String sKey;

    public static synchronized void buildKey(Context context) {
        // Being synchronized, concurrent first calls build the key only once; later calls keep it.
        if (sKey == null) {
            sKey = SaverKeyTool.buildKey(context);
        }
    }
}
