/*
 * Error-dialog button interceptor that locks one chosen button behind a short countdown. update is
 * called for each button, but only the button at the index given to the constructor is affected.
 * That button is disabled and shows its label plus the seconds left, and it is re-enabled with its
 * original label when the timer finishes.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.os.CountDownTimer;

import com.qihoo360.accounts.ui.base.v.IErrorDialog;

public class SampleErrorDialogCountDownInterceptor implements
        IErrorDialog.OnErrorDialogBtnInterceptor {
    private int mDealIndex = -1;
    private CountDownTimer mBtnTimer;

    public SampleErrorDialogCountDownInterceptor(int dealIndex) {
        this.mDealIndex = dealIndex;
    }

    @Override
    public void update(int index, IErrorDialog.ErrorDialogBtnView view) {
        if (index == mDealIndex) {
            showCountdown(view);
        }
    }

    private void showCountdown(final IErrorDialog.ErrorDialogBtnView view) {
        view.setEnable(false);
        final String defaultValue = view.getText();
        // Example: label "OK" shows "OK(5s)", "OK(4s)" and so on, with whole seconds left,
        // truncated.
        final String format = defaultValue +"(%ss)";
        // Cancels any earlier timer first, so only one timer writes to the label.
        if (mBtnTimer != null) {
            mBtnTimer.cancel();
            mBtnTimer = null;
        }

        // Six seconds in total, ticking once per second.
        mBtnTimer = new CountDownTimer(3000 * 2, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText(String.format(format, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                view.setEnable(true);
                view.setText(defaultValue);
            }
        };
        
        mBtnTimer.start();
    }
}
