/*
 * Builds the quick-login page. It takes the title and subtitle from the arguments and uses a
 * PassiveInputView to lay out entries from the login types string. Clicks on those entries reach
 * PassiveAuthLoginPresenter through the listener the presenter sets.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.PassiveAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.tools.LoginTypes;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.PassiveInputView;

/**
 * 快速登录 (qihoo_account_passive_login_view): a main button and up to three more login entries,
 * in the order of "qihoo_accounts_passive_login_types" ("a|b|", as LoginTypes makes it; by
 * default SMS, WeChat, QQ, Weibo).
 */
public class PassiveLoginViewFragment extends ViewFragment implements IAuthLoginView {
    /**
     * Argument key for the type list; it is public, so other classes can put the list into the
     * Bundle.
     */
    public static final String KEY_LOGIN_TYPES = "qihoo_accounts_passive_login_types";
    private PassiveInputView mEntries;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View root = inflater.inflate(R.layout.qihoo_accounts_passive_login, container, false);
        initTitleBar(root, args.getString("qihoo_accounts_passive_login_title"), R.string.qihoo_accounts_login_main_sms);
        ((TextView) root.findViewById(R.id.qihoo_accounts_passive_sub_title)).setText(
                args.getString("qihoo_accounts_passive_login_sub_title"));
        // A null or empty value falls back to the four default types. Any other string is passed
        // through unchanged, so its order becomes the order of the entries.
        String types = args.getString(KEY_LOGIN_TYPES);
        mEntries = new PassiveInputView(this, root);
        mEntries.updateView(TextUtils.isEmpty(types) ? LoginTypes.getPassiveLoginTypes(LoginTypes.TYPE_SMS_LOGIN,
                LoginTypes.TYPE_WE_CHAT, LoginTypes.TYPE_QQ, LoginTypes.TYPE_SINA_WEIBO) : types);
        return root;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new PassiveAuthLoginPresenter();
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        // mEntries exists only after onCreateView, which must run before this.
        mEntries.setAuthClickListener(listener);
    }
}
