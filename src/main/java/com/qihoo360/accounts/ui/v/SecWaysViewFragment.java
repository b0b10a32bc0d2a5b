/*
 * Builds the identity-check screen that SecWaysPresenter drives through ISecWaysView. The
 * presenter first adds one pickable row per way. For the chosen e-mail it then reveals the code
 * block and wires the send and verify actions. onCreateView has to run before any of the view
 * calls, because each of them reads mRoot or mCode, which are set only there. The code field is an
 * EmailSmsCodeInputView built over the same root, so its send button, countdown and input are all
 * found inside this layout.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;
import com.qihoo360.accounts.ui.widget.EmailSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.SecWayView;

/**
 * 身份验证 (qihoo_account_sec_ways): one row per e-mail of the account, then the code sent to the
 * one picked.
 */
public class SecWaysViewFragment extends ViewFragment implements ISecWaysView {
    private View mRoot;
    private EmailSmsCodeInputView mCode;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Inflated without attaching to the container; the root is handed back to the caller.
        mRoot = inflater.inflate(R.layout.qihoo_accounts_sec_ways, container, false);
        initTitleBar(mRoot, null, R.string.qihoo_accounts_sec_ways_title);
        // Built only after inflation because it looks up its views inside mRoot; the send action
        // is supplied later by setSendCodeListener.
        mCode = new EmailSmsCodeInputView(this, mRoot);
        return mRoot;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        return new SecWaysPresenter();
    }

    @Override
    public void addSecWay(String title, String subTitle, UserActionCallback onPick) {
        // Rows are appended in call order, so the list shows the ways in the order the presenter
        // adds them.
        ViewGroup list = mRoot.findViewById(R.id.qihoo_accounts_sec_ways_list);
        SecWayView way = new SecWayView(getAppViewActivity(), list);
        way.update(-1, title, subTitle, onPick);
        list.addView(way.getRootView());
    }

    @Override
    public void showEmailCodeInput(String email) {
        ((TextView) mRoot.findViewById(R.id.qihoo_accounts_sec_ways_email))
                .setText(getAppViewActivity().getString(R.string.qihoo_accounts_sec_ways_code_to, email));
        // Reveals the verify block; on every call the e-mail line above it is rewritten with the
        // new address.
        mRoot.findViewById(R.id.qihoo_accounts_sec_ways_verify).setVisibility(View.VISIBLE);
    }

    @Override
    public void setSendCodeListener(UserActionCallback action) {
        mCode.setSendSmsCodeAction(action);
    }

    @Override
    public void setVerifyListener(UserActionCallback action) {
        setAction(mRoot.findViewById(R.id.qihoo_accounts_commit_btn), action);
    }

    @Override
    public String getEmailCode() {
        return mCode.getInputValue();
    }

    @Override
    public void showSendCodeCountDown120s() {
        mCode.showSmsCountdown120s();
    }
}
