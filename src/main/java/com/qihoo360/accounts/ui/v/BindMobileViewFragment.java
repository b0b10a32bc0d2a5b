/*
 * Builds the bind-mobile page on PhoneCodePage. It inflates the layout, sets the title and top
 * tips from the arguments, binds the shared phone, captcha and SMS code inputs without a protocol
 * box, and gives the commit button to the presenter's action.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;

/**
 * 绑定手机 (qihoo_account_bind_mobile).
 */
public class BindMobileViewFragment extends PhoneCodePage implements IBindMobileView {
    private View mRoot;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRoot = inflater.inflate(R.layout.qihoo_accounts_bind_mobile, container, false);
        // Passes both the title from the arguments and a string resource to initTitleBar; the
        // argument title is null when the key is missing.
        initTitleBar(mRoot, args.getString("qihoo_account_bind_mobile_page_title"), R.string.qihoo_accounts_bind_mobile_title);
        ((TextView) mRoot.findViewById(R.id.qihoo_accounts_bind_mobile_tips)).setText(args.getString("qihoo_account_bind_mobile_top_tips"));
        // False leaves mProtocol null, so this page has no protocol box to read.
        bindPhoneCode(mRoot, args, false);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new BindMobilePresenter();
    }

    @Override
    public void setBindMobileListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_commit_btn), action);
    }
}
