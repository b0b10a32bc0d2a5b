package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.ViewFragment;

/**
 * The account activity: the login, register, password and bind-mobile pages.
 */
public class AddAccountActivity extends AppViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (extras != null && extras.getBoolean("qihoo_account_is_force_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (extras == null || !extras.getBoolean("qihoo_account_is_support_landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ViewFragment createViewFragment(String viewKey) {
        switch (viewKey) {
            default:
                return null;
        }
    }
}
