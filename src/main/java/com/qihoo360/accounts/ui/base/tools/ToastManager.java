/*
 * Process-wide singleton that shows a short message as a toast, or as a one-button error dialog on
 * the given activity when NotificationUtils reports notifications disabled. A registered IToast
 * may take over toast display by returning true; otherwise a system Toast is created or reused on
 * the main thread. The dialog's view comes from an IErrorDialog class registered with
 * setToastDialog and is instantiated on each call.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IToast;

import java.lang.ref.WeakReference;

public class ToastManager {

    private static class SingletonInstance {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    /**
     * Customize Toast ins
     */
    public static ToastManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Set IToast
     */
    public void setToast(IToast toast) {
        this.mToast = toast;
    }

    /**
     * Set IErrorDialog
     */
    public void setToastDialog(Class<? extends IErrorDialog> dialog) {
        this.mToastDialog = dialog;
    }

    /**
     * Weak so the cached Toast can be collected. While it lives, new messages reuse it, and each
     * new text replaces the previous one instead of stacking toasts.
     */
    private WeakReference<Toast> mToastRef;
    private IToast mToast;
    private Class<? extends IErrorDialog> mToastDialog = null;

    private ToastManager() {
    }

    /**
     * When the dialog path is taken and cxt is not an Activity, nothing is shown at all.
     */
    public void showToast(final Context cxt, CharSequence errorMsg) {
        if (NotificationUtils.isNotificationEnable(cxt)) {
            showToastInternal(cxt, errorMsg);
        } else {
            if (cxt instanceof Activity) {
                showToastDialogInternal((Activity)cxt, errorMsg);
            }
        }
    }

    private void showToastInternal(final Context context,
            final CharSequence errorMessage) {
        if (context == null)
            return;

        // The IToast is called on the caller's thread with the application context; returning
        // false falls back to the system Toast.
        if (mToast != null) {
            if (mToast.showToast(context.getApplicationContext(), errorMessage))
                return;
        }

        execOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastByNew(context, errorMessage);
            }
        });
    }
    
    private Dialog showToastDialogInternal(final Activity ctx, final CharSequence errorMessage) {
    	IErrorDialog dialog = null;
        try {
            // With no class registered through setToastDialog, newInstance on null throws, the
            // catch swallows it, and no dialog appears.
            dialog = mToastDialog.newInstance();
        } catch (final Exception e) {
        }
        if (dialog == null)
            return null;

        final Dialog realDialog = new Dialog(ctx, R.style.qihoo_accounts_dialog_style);
        // Unlike the prompt dialogs, this one can be dismissed by touching outside it.
        realDialog.setCanceledOnTouchOutside(true);
        final View dialogView = dialog.onCreateDialogView(ctx.getLayoutInflater());
        // The title is empty and the only button reads the confirm string; any click dismisses the
        // dialog.
        dialog.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                realDialog.dismiss();
            }
        }, "", errorMessage,ResourceReadUtils.getString(ctx, R.string.qihoo_accounts_dialog_error_btn_confirm));

        realDialog.setContentView(dialogView);
        realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(ctx), LayoutParams.WRAP_CONTENT);
        if (!ctx.isFinishing()) {
            realDialog.show();
            return realDialog;
        }

		return null;
	}

    private void showToastByNew(Context cxt, CharSequence errorMsg) {
        Toast toast = null;
        if (mToastRef != null && mToastRef.get() != null) {
            toast = mToastRef.get();
            toast.setText(errorMsg);
        } else {
            // Built from the application context, so the cached toast does not hold on to an
            // activity.
            toast = Toast.makeText(cxt.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
            mToastRef = new WeakReference<Toast>(toast);
        }

        toast.show();
    }

    /**
     * Runs the runnable directly when already on the main thread, so the toast appears
     * synchronously; otherwise it posts to a new Handler on the main looper.
     */
    private void execOnUiThread(Runnable runnable) {
        Looper hl = Looper.getMainLooper();
        if (hl == null)
            return;

        if (Looper.myLooper() == hl) {
            runnable.run();
        } else {
            Handler handler = new Handler(hl);
            handler.post(runnable);
        }
    }
}
