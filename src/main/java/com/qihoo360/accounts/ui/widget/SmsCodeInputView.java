/*
 * Extends InputLayout, which uses the two resource-id hooks to find the code field. This class
 * adds a delete button, a send button that runs the current send action, and the countdown
 * strings, which are read once in initView. The click handler reads mSendAction when tapped, so
 * setSendSmsCodeAction can replace the action at any time.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

/**
 * Code field with its "send code" button, which counts down 120 s after a code was sent.
 */
public class SmsCodeInputView extends InputLayout {
    protected TextView mSendSmsCodeView;
    protected String mCountDownFormatStr;
    protected String mSendAgainText;
    private UserActionCallback mSendAction;

    /**
     * @param sendAction what a tap on "send code" does; may be set later
     */
    public SmsCodeInputView(ViewFragment viewFragment, View rootView, UserActionCallback sendAction) {
        super(viewFragment, rootView);
        // Assigned after super returns; the click listener reads the field only when tapped, so it
        // still sees this value.
        mSendAction = sendAction;
    }

    @Override
    protected void initView() {
        super.initView();
        mSendSmsCodeView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_sms_code_send);
        // Both countdown strings are read once here and reused by every countdown.
        mCountDownFormatStr = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_sms_countdown);
        mSendAgainText = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_sms_send_again);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText,
                mRootView.findViewById(R.id.qihoo_accounts_sms_code_del));
        mSendSmsCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action set yet, a tap does nothing.
                if (mSendAction != null) {
                    mSendAction.call();
                }
            }
        });
    }

    @Override
    protected int getInputEditTextResId() {
        // The hooks InputLayout uses to find the code field and its layout in mRootView.
        return R.id.qihoo_accounts_sms_code;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_sms_code_layout;
    }

    public void setSendSmsCodeAction(UserActionCallback action) {
        mSendAction = action;
    }

    public void showSmsCountdown120s() {
        // The timer runs on the send view itself, using the format string while counting and the
        // send-again text afterwards.
        SmsObserverUtil.startCodeTimer(mSendSmsCodeView, mCountDownFormatStr, mSendAgainText);
    }
}
