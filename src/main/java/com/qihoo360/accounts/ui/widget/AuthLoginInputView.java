/*
 * Builds one row per login entry inside the auth_login_input_layout container, filtered by the
 * page options and by screen orientation. The constructor reads the last-used platform once.
 * updateView(String, Bundle) stores the two option flags and then calls updateView(String), which
 * clears the container, gets the entry list from AuthUiApi and inflates one row per kept entry.
 * The private updateView(View, String) fills each row's icon, label and last-login marker from a
 * PassiveShowItem and sends clicks to the listener from setAuthClickListener; that listener is
 * read at click time, so it may be set after the rows exist.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.LoginTypes;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.oauth.AuthUiApi;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.ArrayList;

public class AuthLoginInputView {
    private LinearLayout mRootView;
    private ViewFragment mViewFragment;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor, so every row built later is compared against the platform
     * saved at that moment.
     */
    private final String mPlatform;
    private IAuthLoginView.IAuthClickListener mAuthClickListener = null;
    /**
     * These two flags keep the values from the last updateView(String, Bundle) call and are false
     * until it runs; calling updateView(String) alone reuses them.
     */
    private boolean mHideAccountLogin;
    private boolean mOnlyPhoneLogin;

    public AuthLoginInputView(ViewFragment viewFragment, View rootView) {
        LastLoginPlatformSaver lastLoginPlatformSaver = new LastLoginPlatformSaver(viewFragment.getAppViewActivity());
        mPlatform = lastLoginPlatformSaver.getData();
        mViewFragment = viewFragment;
        mRootView = rootView.findViewById(R.id.auth_login_input_layout);
        mInflater = LayoutInflater.from(viewFragment.getAppViewActivity());
    }

    /**
     * updateView with the app's options from the page's bundle: qihoo_account_is_hide_account_login
     * leaves the account-password entry out, qihoo_account_is_only_phone_login every entry but the
     * phone logins (SMS code and phone password).
     */
    public void updateView(String passiveLoginAuths, Bundle options) {
        mHideAccountLogin = options.getBoolean("qihoo_account_is_hide_account_login");
        mOnlyPhoneLogin = options.getBoolean("qihoo_account_is_only_phone_login");
        updateView(passiveLoginAuths);
    }

    /**
     * 根据 passiveLoginAuths 刷新 AuthLoginView
     * 横屏时不显示 qq 入口
     */
    public void updateView(String passiveLoginAuths) {
        // Clearing first makes repeated calls replace the rows instead of appending to them.
        mRootView.removeAllViews();
        ArrayList<String> items = AuthUiApi.getInstance().getItems(passiveLoginAuths);

        // A null list leaves the container empty, because it was already cleared above.
        if (items == null) {
            return;
        }

        for (String item : items) {
            // && binds tighter than ||, so an entry is skipped when (hide-account is set and it is
            // the account entry) or (only-phone is set and it is neither the SMS nor the
            // phone-password entry); with only-phone set, "qq" is skipped and TYPE_SMS_LOGIN is
            // kept.
            if (mHideAccountLogin && item.equals(LoginTypes.TYPE_ACCOUNT) || mOnlyPhoneLogin
                    && !item.equals(LoginTypes.TYPE_SMS_LOGIN) && !item.equals(LoginTypes.TYPE_PHONE_PWD)) {
                continue;
            }
            boolean isLandscape = mViewFragment.getAppViewActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // In landscape only the "qq" entry is dropped; in portrait every entry that got past
            // the filter is inflated.
            if (!isLandscape || ! item.equals("qq")) {
                // Inflating with attachToRoot false and adding the view explicitly gives the row
                // layout params from the container while leaving the attach step here.
                View v = mInflater.inflate(R.layout.auth_login_input_item, mRootView, false);
                mRootView.addView(v);
                // The row is attached before it is filled, so a name the factory cannot resolve
                // leaves the row as it was inflated.
                updateView(v, item);
            }
        }
    }

    private boolean isLastLogin(final String platform) {
        return platform.equals(mPlatform);
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        mAuthClickListener = listener;
    }

    /**
     * 刷新被动登陆的按钮样式
     */
    private void updateView(View view, final String passiveShowItemName) {
        final PassiveShowItem showItem = PassiveShowItemFactory.getInstance().create(passiveShowItemName);
        Log.d("LZC", "item:" + passiveShowItemName);
        if (showItem == null) {
            Log.d("LZC", "null item:" + passiveShowItemName);
            return;
        }
        // For auth-login processors the row is hidden with GONE when AuthApi has no handler for
        // the platform; otherwise it is set VISIBLE explicitly.
        if (showItem.getProcessor().isAuthLogin()){
            if (AuthApi.get(mRootView.getContext().getApplicationContext()).getHandler(showItem.getPlatformName())
                    == null) {
                Log.d("LZC", "gone item:" + passiveShowItemName);
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.auth_login_icon);
        icon.setBackgroundDrawable(ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(), showItem.getIconRes()));

        TextView showName = (TextView) view.findViewById(R.id.auth_login_text);
        showName.setText(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), showItem.getShowNameRes()));

        // INVISIBLE rather than GONE keeps the marker's space, so rows stay the same size whether
        // or not they show it.
        if (isLastLogin(showItem.getPlatformName())) {
            view.findViewById(R.id.qihoo_accounts_auth_last_login).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.qihoo_accounts_auth_last_login).setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuthClickListener != null) {
                    mAuthClickListener.call(showItem.getPlatformName(), showItem.getProcessor());
                }
            }
        });
    }

}
