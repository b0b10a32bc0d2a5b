/*
 * Keeps at most one progress dialog open at a time, held in one static field and guarded by the
 * class lock. show builds and shows a dialog only when none is held. Both the dismiss listener and
 * dismiss() clear the field, so a later show can build a new dialog.
 */
package com.qihoo.pumpkinapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtils {

    public static synchronized void show(Context context) {
        show(context, true);
    }

    public static synchronized void show(Context context, boolean cancelable) {
        // A second call while a dialog is held does nothing, even when it is given a different
        // context or cancelable flag.
        if (mProgressDialog != null)
            return;
        try {
            mProgressDialog = DialogUtils.buildProgressDialog(context, cancelable);
            mProgressDialog.show();
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Compares identity so that a late dismiss callback from an older dialog
                    // cannot clear the field after a newer dialog has taken its place.
                    if (dialog == mProgressDialog) {
                        mProgressDialog = null;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public static synchronized void dismiss() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            // The field is cleared even when the dialog was not showing, so a dialog that never
            // appeared cannot block later show calls.
            mProgressDialog = null;
        }
    }

    private static Dialog mProgressDialog = null;

}
