package com.qihoo360.accounts.ui.base.tools;

import android.app.Dialog;

/**
 * The dialog is passed in so the handler can close it.
 */
public interface OnDialogClickEvent {
    /** @param which the index of the button text */
    void onClick(Dialog dialog, int which);
}
