package com.qihoo360.accounts.ui.base.v;

import android.content.Context;

/**
 * Shows the account screens' short messages in the app's own way.
 */
public interface IToast {
    /** @return true when the message was shown */
    boolean showToast(Context context, CharSequence message);
}
