/*
 * Picks the activity class that hosts the login page, full-screen or not. The first method prefers
 * an activity class looked up by name at run time and falls back to the bundled one when the
 * lookup fails. The second method always returns the bundled one.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

/**
 * 
 * 登陆Activty Class
 *
 */
public class LoginPageActivityTools {
    public static Class<? extends Activity> getLoginPageActivity(boolean fullScreen) {
        // 优先使用SSO中的Activity，不存在时使用本地的
        if (fullScreen) {
            Class<? extends Activity> clazz = null;
            try {
                clazz = (Class<? extends Activity>) Class
                        .forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
            } catch (Exception e) {
                // When the named class is not on the classpath, Class.forName throws, the stack
                // trace is printed and clazz stays null.
                e.printStackTrace();
            }
            if (clazz != null) {
                return clazz;
            }
            clazz = FullScreenAddAccountActivity.class;
            return clazz;
        } else {
            Class<? extends Activity> clazz = null;
            try {
                clazz = (Class<? extends Activity>) Class
                        .forName("com.qihoo360.accounts.sso.SsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clazz != null) {
                return clazz;
            }
            clazz = AddAccountActivity.class;
            return clazz;
        }
    }

    /**
     * Skips the run-time lookup and returns the bundled class directly.
     */
    public static Class<? extends Activity> getLoginPageActivityWithoutSso(boolean fullScreen) {
        if (fullScreen) {
            return FullScreenAddAccountActivity.class;
        } else {
            return AddAccountActivity.class;
        }
    }
}
