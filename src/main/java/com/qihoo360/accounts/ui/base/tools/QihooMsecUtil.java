package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.PmUtils;
import com.qihoo360.accounts.ui.base.AppViewActivity;

/**
 * The security app that shows the account's dynamic password.
 */
public class QihooMsecUtil {
    public static final String ACTION_DYNAMIC_PASSWORD = "com.qihoo360.accounts.action.DYNAMIC_PASSWORD";

    /**
     * Opens the security app; false when none is installed.
     */
    public static boolean launchAppQucMsec(Activity activity) {
        Intent intent = new Intent(ACTION_DYNAMIC_PASSWORD);
        // When no package handles the action, false is returned before startActivity, which would
        // otherwise throw ActivityNotFoundException.
        if (!PmUtils.updateIntentPriorityPackage(activity, intent, false, false, null)) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Shows the page where the security app is downloaded (the given address, else the default
     * one).
     */
    public static void toDownloadQucMsecWebView(Activity activity, String url) {
        // A null or empty URL falls back to the default download page.
        String page = TextUtils.isEmpty(url) ? WebViewPageHelper.QCMS_DOWNLOAD_URL : url;
        // Inside the SDK's own activity the page opens as an embedded web view, otherwise in a
        // browser.
        if (activity instanceof AppViewActivity) {
            ((AppViewActivity) activity).jump("qihoo_account_web_view", WebViewPageHelper.generateBundle("", page), false);
        } else {
            WebViewPageHelper.openBrowser(activity, page);
        }
    }
}
