/*
 * Concrete page host that sets the window's look from the launch extras and maps each view key to
 * its page class. Status bar hiding and orientation are set before super.onCreate, which builds
 * the first page. An unknown key yields null, which the base class treats as a page it cannot
 * show, ending the activity when no page is open.
 */
package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectViewFragment;
import com.qihoo360.accounts.ui.v.DirectAuthLoginViewFragment;
import com.qihoo360.accounts.ui.v.PassiveLoginViewFragment;
import com.qihoo360.accounts.ui.v.EmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysViewFragment;
import com.qihoo360.accounts.ui.v.BindMobileViewFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterViewFragment;
import com.qihoo360.accounts.ui.v.PasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneLoginViewFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;

/**
 * The account activity: the login, register, password and bind-mobile pages.
 */
public class AddAccountActivity extends AppViewActivity {
    /** The first page of the bind-mobile flow. */
    public static final String FLOW_BIND_MOBILE = "qihoo_account_flow_bind_mobile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar")) {
            // Only the qihoo_account_is_hide_status_bar extra hides the status bar; by default it
            // stays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Forced landscape wins over the support flag; without either, or with no extras at all,
        // the page is locked to portrait, and with only support landscape set the orientation is
        // left as declared.
        if (extras != null && extras.getBoolean("qihoo_account_is_force_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (extras == null || !extras.getBoolean("qihoo_account_is_support_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window flags and orientation are applied before super.onCreate so the first page is laid
        // out with them in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ViewFragment createViewFragment(String viewKey) {
        switch (viewKey) {
            case "qihoo_account_sms_phone_login_view":
                return new SmsPhoneLoginViewFragment();
            case "qihoo_account_login_view":
                // Both password login keys share one page class; the boolean constructor argument
                // tells the two apart.
                return new PasswordLoginViewFragment(false);
            case "qihoo_account_phone_pwd_login_view":
                return new PasswordLoginViewFragment(true);
            case "qihoo_account_select_country":
                return new CountrySelectViewFragment();
            case "qihoo_account_web_view":
                return new WebViewFragment();
            case "qihoo_account_mobile_register":
                return new MobileRegisterViewFragment();
            case "qihoo_account_email_register":
                return new EmailRegisterViewFragment();
            case "qihoo_account_register_email_active":
                return new EmailActiveViewFragment();
            case "qihoo_account_find_pwd":
                return new FindPwdViewFragment();
            case "qihoo_account_bind_mobile":
                return new BindMobileViewFragment();
            // This is the key AddAccountsUtils.accountBindMobile sets as the first page.
            case FLOW_BIND_MOBILE:
                return new FlowBindMobileViewFragment();
            case "qihoo_account_sec_ways":
                return new SecWaysViewFragment();
            case "qihoo_account_complete_user_info":
                return new CompleteUserInfoViewFragment();
            case "qihoo_account_passive_login_view":
                return new PassiveLoginViewFragment();
            case "qihoo_account_direct_auth_login_view":
                return new DirectAuthLoginViewFragment();
            default:
                // Null tells AppViewActivity.open that the key is not shown here; it then finishes
                // if no page is open.
                return null;
        }
    }
}
