/*
 * Static helpers that build dialogs without showing them: a styled progress dialog from a layout,
 * with its own key handling, and a plain alert with a title and message.
 */
package com.qihoo.pumpkinapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public class DialogUtils {

    public static Dialog buildProgressDialog(Context context, final boolean cancelable) {
        Dialog progressDialog = new Dialog(context, R.style.qihoo_accounts_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pay_progress_dialog, null);
        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Search is always consumed; back is consumed and dismisses only when cancelable
                // is true; every other case returns false, leaving the key to the dialog's default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        progressDialog.setContentView(view);
        return progressDialog;
    }

    /**
     * Returns the created dialog unshown; callers must call show() themselves.
     */
    public static Dialog showErrorDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }
}
