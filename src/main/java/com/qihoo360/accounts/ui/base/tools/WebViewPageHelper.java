/*
 * Holds fixed account web page addresses built on one https host, packs a title and url into a
 * Bundle for an in-app web page, and opens a url in an external browser, showing a toast when none
 * can be used.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo360.accounts.base.utils.PmUtils;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class WebViewPageHelper {
    private static final String DEFAULT_WEB_HOST = "https://i.360.cn";


    // 注册协议 | 隐私条款地址
    public static final String LICENSE_URL =  DEFAULT_WEB_HOST + "/reg/protocol";
    public static final String PRIVACY_URL =  DEFAULT_WEB_HOST + "/reg/privacy";

    // 安全插件下载地址
    public static final String QCMS_DOWNLOAD_URL = DEFAULT_WEB_HOST + "/security/downloadGuard";

    // 修改密码地址
    public static final String CH_PWD_URL = DEFAULT_WEB_HOST + "/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
    // 找回密码地址
    public static final String FIND_PWD_URL = DEFAULT_WEB_HOST + "/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
    /**
     * Uses appJumpNotify=2, while the password pages and ACCOUNT_CLOSE use 1; the values go to the
     * web page unchanged.
     */
    public static final String BIND_MOBILE_URL = DEFAULT_WEB_HOST
            + "/security/bindmobilewap?client=app&appJumpNotify=2&isShowSuccess=1";
	public static final String ACCOUNT_CLOSE = DEFAULT_WEB_HOST
			+ "/cancel/wap?client=app&appJumpNotify=1";
	
    /**
     * Only the keys "title" and "url" are set, so whoever reads this Bundle must use the same
     * keys.
     */
    public static Bundle generateBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    public static void openBrowser(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent("android.intent.action.VIEW", uri);
        // PmUtils.updateIntentPriorityPackage is given a preferred browser package and two true
        // flags. A false result shows the no-browser message and skips startActivity.
        boolean ret = PmUtils.updateIntentPriorityPackage(ctx, it, true,
                true, "com.qihoo.browser");
        if (!ret) {
            String note = ResourceReadUtils.getString(ctx, R.string.qihoo_accounts_valid_email_error_no_browser);
            ToastManager.getInstance().showToast(ctx, note);
            return;
        }
        ctx.startActivity(it);
    }
}
