package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;

public class CloseDialogUtil {
    /**
     * Dismisses the dialog from a callback, unless the activity is already gone.
     */
    public static void closeDialogsOnCallback(Activity activity, Dialog dialog) {
        // A callback may arrive after the activity started finishing. Its dialog is then left
        // alone.
        if (activity != null && !activity.isFinishing()) {
            closeDialogsOnDestroy(dialog);
        }
    }

    /**
     * A null or hidden dialog is ignored.
     */
    public static void closeDialogsOnDestroy(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
