/*
 * SMS-code row reused for email codes: it passes null as the parent's third argument and, when the
 * countdown starts, stores the send time in mLoginEmailSendTime before starting the shared timer.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.tools.SendCodeTime;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;

public class EmailSmsCodeInputView extends SmsCodeInputView {

    public EmailSmsCodeInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView, null);
    }

    @Override
    public void showSmsCountdown120s() {
        SendCodeTime.getInstance().mLoginEmailSendTime = System.currentTimeMillis();
        SmsObserverUtil.startCodeTimer(mSendSmsCodeView,mCountDownFormatStr,mSendAgainText);
    }

}
