/*
 * Gives an activity's status bar a white background with dark icons.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    /**
     * A white status bar with dark icons, matching the account screens.
     */
    public static void setStatusBarBackground(Activity activity) {
        Window window = activity.getWindow();
        // The window must draw the bar background itself for setStatusBarColor to take effect, and
        // the light flag replaces any other system UI flags on the decor view.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
