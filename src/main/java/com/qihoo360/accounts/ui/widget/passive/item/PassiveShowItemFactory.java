/*
 * Maps a login-type string to a new PassiveShowItem carrying its drawable, names, colour and an
 * IAuthListenerProcessor that decides what a tap does. Auth processors answer true to isAuthLogin
 * and build a type-specific AuthListener, and their executeEvent is empty. Page processors answer
 * false, return no listener, and ask the presenter to show their page by view key. The single
 * factory instance keeps no state; each create call builds a fresh item.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.QQAuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.SinaWeiboAuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.WeixinAuthListener;
import com.qihoo360.accounts.ui.base.p.AbsAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

/**
 * The login entries by login type (LoginTypes): "weixin", "qq" and "Sina" authorise through the
 * sign-in SDK; "SMS", "PhonePwd" and "default_360" open their login page.
 */
public class PassiveShowItemFactory {
    /**
     * Eagerly created when the class loads.
     */
    private static final PassiveShowItemFactory sInstance = new PassiveShowItemFactory();

    public static PassiveShowItemFactory getInstance() {
        return sInstance;
    }

    /** The entry of that login type, or null for an unknown type. */
    public PassiveShowItem create(String type) {
        // A switch on a String calls hashCode, so a null type throws NullPointerException instead
        // of reaching default. Matching is case-sensitive, so "Sina" matches but "sina" returns
        // null.
        switch (type) {
            case "weixin":
                // The stored platform name is the type string itself.
                return new PassiveShowItem(type, new Auth() {
                    // The context, args and login listener are passed straight to the type's
                    // listener.
                    public AuthListener createAuthListener(Context c, Bundle args, AuthLoginListener l) {
                        return new WeixinAuthListener(c, args, l);
                    }
                }, R.drawable.qihoo_accounts_login_wechat, R.string.qihoo_accounts_login_type_wechat,
                        R.string.qihoo_accounts_login_main_wechat, R.color.qihoo_accounts_login_wechat);
            case "qq":
                return new PassiveShowItem(type, new Auth() {
                    public AuthListener createAuthListener(Context c, Bundle args, AuthLoginListener l) {
                        return new QQAuthListener(c, args, l);
                    }
                }, R.drawable.qihoo_accounts_login_qq, R.string.qihoo_accounts_login_type_qq,
                        R.string.qihoo_accounts_login_main_qq, R.color.qihoo_accounts_login_qq);
            case "Sina":
                return new PassiveShowItem(type, new Auth() {
                    public AuthListener createAuthListener(Context c, Bundle args, AuthLoginListener l) {
                        return new SinaWeiboAuthListener(c, args, l);
                    }
                }, R.drawable.qihoo_accounts_login_sina, R.string.qihoo_accounts_login_type_sina,
                        R.string.qihoo_accounts_login_main_sina, R.color.qihoo_accounts_login_sina);
            case "SMS":
                // The view key is the page the presenter shows when this entry is tapped.
                return new PassiveShowItem(type, new Page("qihoo_account_sms_phone_login_view"),
                        R.drawable.qihoo_accounts_login_sms, R.string.qihoo_accounts_login_type_sms,
                        R.string.qihoo_accounts_login_main_sms, R.color.qihoo_accounts_login_sms);
            case "PhonePwd":
                return new PassiveShowItem(type, new Page("qihoo_account_phone_pwd_login_view"),
                        R.drawable.qihoo_accounts_login_phone_pwd, R.string.qihoo_accounts_login_type_phone_pwd,
                        R.string.qihoo_accounts_login_main_phone_pwd, R.color.qihoo_accounts_login_phone_pwd);
            case "default_360":
                return new PassiveShowItem(type, new Page("qihoo_account_login_view"),
                        R.drawable.qihoo_accounts_login_account, R.string.qihoo_accounts_login_type_account,
                        R.string.qihoo_accounts_login_main_account, R.color.qihoo_accounts_login_account);
            default:
                return null;
        }
    }

    /** An entry that authorises through the sign-in SDK. */
    private abstract static class Auth implements IAuthListenerProcessor {
        /**
         * True marks entries whose tap goes through createAuthListener rather than executeEvent.
         */
        public boolean isAuthLogin() {
            return true;
        }

        /**
         * Does nothing for these entries; they act only through their AuthListener.
         */
        public void executeEvent(String authType, AbsAuthLoginPresenter presenter, Bundle args) {
        }
    }

    /** An entry that opens a login page. */
    private static class Page implements IAuthListenerProcessor {
        private final String mViewKey;

        Page(String viewKey) {
            mViewKey = viewKey;
        }

        public boolean isAuthLogin() {
            return false;
        }

        public AuthListener createAuthListener(Context context, Bundle args, AuthLoginListener listener) {
            // Page entries have no AuthListener.
            return null;
        }

        public void executeEvent(String authType, AbsAuthLoginPresenter presenter, Bundle args) {
            // Shows the page, forwarding args unchanged.
            presenter.showView(mViewKey, args);
        }
    }
}
