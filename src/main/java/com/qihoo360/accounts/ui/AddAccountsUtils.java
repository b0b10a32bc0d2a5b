package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;

/**
 * Opens the account activity for a result.
 */
public class AddAccountsUtils {
    public static final String KEY_LISTENER = "qihoo_account_callback_listener";

    /**
     * Opens the login pages with the AccountLoginParamsBuilder bundle; the listener hears of the
     * login.
     */
    public static void startAccountLogin(Activity activity, Bundle params, IAccountListener listener, int requestCode) {
        // Copies params, so adding the listener leaves the caller's Bundle unchanged.
        Bundle args = params != null ? new Bundle(params) : new Bundle();
        // The listener travels in the intent extras, so it must be Serializable.
        args.putSerializable(KEY_LISTENER, listener);
        start(activity, args, requestCode);
    }

    public static void startLogin(Activity activity, Bundle extras, IAccountListener listener, int requestCode) {
        startAccountLogin(activity, extras, listener, requestCode);
    }

    /**
     * Opens the bind-mobile flow for the account of that Q/T; the callback hears of the binding,
     * and the result is 2834 (bound, with the account) or 2835 (not logged in or failed).
     */
    public static void accountBindMobile(Activity activity, Bundle extras, BindMobileActionCallback callback,
            int requestCode, String q, String t) {
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putAll(FlowBindMobilePresenter.generateArgsBundle(callback, q, t));
        // Set after putAll, so the first page is always the bind-mobile flow, whatever the extras
        // hold.
        args.putString(AppViewActivity.KEY_FIRST_PAGE, AddAccountActivity.FLOW_BIND_MOBILE);
        start(activity, args, requestCode);
    }

    private static void start(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity,
                LoginPageActivityTools.getLoginPageActivity(args.getBoolean("qihoo_account_is_full_page")));
        activity.startActivityForResult(intent.putExtras(args), requestCode);
    }
}
