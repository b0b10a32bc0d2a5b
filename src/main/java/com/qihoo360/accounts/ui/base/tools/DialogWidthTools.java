/*
 * Computes the width of a non-full-screen dialog as a fraction of the current screen width: 80% in
 * portrait and 50% otherwise. For example, a portrait screen 1080 pixels wide gives 864.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 非全屏视图展示样式
 */
public class DialogWidthTools {

    public static int getWidthOfDialog(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (int) (width * 0.8);
        } else {
            return (int) (width * 0.5);
        }
    }

}
