/*
 * Shows in-progress dialogs for account operations from one shared instance. A caller registers an
 * IDoingDialog class once. Each show call instantiates it, gets its view, sets the progress text
 * picked by an operation code, and wraps the view in an AccountCustomDialog whose width the
 * implementation supplies. One variant can't be cancelled and may carry a timeout, while the other
 * can be cancelled and reports that to a listener. Both return null instead of throwing when
 * something fails or the activity is finishing.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * 操作进行中对话框管理
 */
public class LoadingDialogManager {
    // 窗口宽度
    private int mWidth;

    /**
     * Must be set before any show call, because a null class makes the call below throw, and that
     * failure turns into a null result.
     */
    private Class<? extends IDoingDialog> mDoingDialogClazz = null;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public void setDoingDialogClazz(Class<? extends IDoingDialog> doingDialogClazz) {
        mDoingDialogClazz = doingDialogClazz;
    }

    /**
     * 显示操作正在进行
     */
    public AccountCustomDialog showDoingDialog(Activity activity, int mWhichDoing,
            AccountCustomDialog.ITimeoutListener timeoutListener) {
        // Every failure inside, including a missing dialog class or a reflection error, is
        // swallowed and the method returns null.
        try {
            IDoingDialog doingDialogImpl = mDoingDialogClazz.newInstance();

            LayoutInflater inflater = activity.getLayoutInflater();
            View v = doingDialogImpl.onCreateDoingView(inflater);

            showRotateView(activity, mWhichDoing, doingDialogImpl.getDoingTextView());

            final AccountCustomDialog loadingDialog = new AccountCustomDialog(activity,
                    R.style.qihoo_accounts_dialog_style);
            // Only operation 4, the resend text, passes 3 * 1000 = 3000 to setTimeout; other codes
            // set no timeout here.
            if (mWhichDoing == 4) {
                loadingDialog.setTimeout(3 * 1000);
            }
            loadingDialog.setContentView(v);
            // Not cancelable, so the back key doesn't close it and it has to be dismissed in code.
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setLayout(doingDialogImpl.getLoadingViewWidth(activity),
                                                LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                loadingDialog.show();
                // The timeout listener is attached only after show and only when one is given.
                if (timeoutListener != null) {
                    loadingDialog.setTimeoutListener(timeoutListener);
                }
                return loadingDialog;
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public AccountCustomDialog showDoingDialogWithoutTimeout(Activity activity, int mWhichDoing,
            DialogInterface.OnCancelListener listener) {
        try {
            IDoingDialog doingDialogImpl = mDoingDialogClazz.newInstance();

            LayoutInflater inflater = activity.getLayoutInflater();
            View v = doingDialogImpl.onCreateDoingView(inflater);

            showRotateView(activity, mWhichDoing, doingDialogImpl.getDoingTextView());

            final AccountCustomDialog loadingDialog = new AccountCustomDialog(activity,
                    R.style.qihoo_accounts_dialog_style);
            loadingDialog.setContentView(v);
            // Cancelable, so a back-key cancel calls the given OnCancelListener.
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(listener);
            loadingDialog.getWindow().setLayout(doingDialogImpl.getLoadingViewWidth(activity),
                                                LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                loadingDialog.show();
                return loadingDialog;
            } else {
                return null;
            }
        } catch (Exception ignored) {
            // Unlike showDoingDialog, this variant prints the failure's stack trace before
            // returning null.
            ignored.printStackTrace();
        }

        return null;
    }

    /**
     * 根据操作类型设置提示文本
     */
    private static void showRotateView(Context context, int whichDoing, TextView textView) {

        // Codes 1 and 10 both show the login text and 9 shows the auth-loading text. Codes with no
        // branch, such as 6 or 8, leave the text view untouched.
        if (whichDoing == 1) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_login));
        } else if (whichDoing == 2) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_register));
        } else if (whichDoing == 3) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_commit));
        } else if (whichDoing == 5) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_send));
        } else if (whichDoing == 4) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_send_again));
        } else if (whichDoing == 7) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_loading));
        } else if (whichDoing == 10) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_login));
        } else if (whichDoing == 11) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_dialog_doing_verify_bind_mobile));
        } else if (whichDoing == 9) {
            textView.setText(ResourceReadUtils.getString(context,
                    R.string.qihoo_accounts_auth_loading));
        }
    }

    private static class SingletonInstance {
        private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();
    }
}
