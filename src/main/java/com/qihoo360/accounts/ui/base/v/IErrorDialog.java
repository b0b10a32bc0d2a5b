package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The view of an error dialog (title, message, buttons), registered with ErrorDialogManager.
 */
public interface IErrorDialog {
    interface OnErrorDialogClickListener {
        /** @param which the index of the button text */
        void onClick(int which);
    }

    /**
     * Lets each button be changed by its index, in btnTexts order.
     */
    interface OnErrorDialogBtnInterceptor {
        void update(int index, ErrorDialogBtnView view);
    }

    interface ErrorDialogBtnView {
        void setEnable(boolean enable);

        String getText();

        void setText(String text);
    }

    View onCreateDialogView(LayoutInflater inflater);

    /**
     * The order of btnTexts gives the which value passed to the listener.
     */
    void setDialogInfo(OnErrorDialogClickListener listener, String title, CharSequence message, String... btnTexts);

    void setOnErrorDialogBtnInterceptor(OnErrorDialogBtnInterceptor interceptor);
}
