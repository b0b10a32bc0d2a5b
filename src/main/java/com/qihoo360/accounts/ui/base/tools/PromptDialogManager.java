/*
 * Builds and shows a modal prompt dialog whose content view comes from an IPromptDialog class
 * registered on the process-wide singleton through setPromptDialog. showPromptDialog instantiates
 * that class reflectively and routes its button callback, together with the real Dialog, to the
 * caller's OnDialogClickEvent. It then sizes the window and shows it, unless the activity is
 * finishing.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;

public class PromptDialogManager {
    /**
     * Must be set before showPromptDialog; while it is null, newInstance throws, the exception is
     * swallowed and no dialog is shown.
     */
    private Class<? extends IPromptDialog> mPromptDialog = null;

    private static class SingletonInstance {
        private static final PromptDialogManager INSTANCE = new PromptDialogManager();
    }

    /**
     * IPromptDialog ins
     */
    public static PromptDialogManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Set IPromptDialog
     */
    public void setPromptDialog(Class<? extends IPromptDialog> dialog) {
        this.mPromptDialog = dialog;
    }

    private PromptDialogManager() {
    }

    public Dialog showPromptDialog(final Activity ctx, final CharSequence title, final
            OnDialogClickEvent clickEvent, final String... texts) {
        IPromptDialog dialog = null;
        try {
            // The registered class needs an accessible no-argument constructor; any reflective
            // failure leaves dialog null, and null is returned.
            dialog = mPromptDialog.newInstance();
        } catch (final Exception e) {
        }
        if (dialog == null)
            return null;

        final Dialog realDialog = new Dialog(ctx, R.style.qihoo_accounts_dialog_style);
        realDialog.setCanceledOnTouchOutside(false);
        final View dialogView = dialog.onCreateDialogView(ctx.getLayoutInflater());
        dialog.setDialogInfo(new IPromptDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                // clickEvent must be non-null. It receives the real Dialog so it can dismiss it,
                // because nothing here dismisses the dialog on click.
                clickEvent.onClick(realDialog, which);
            }
        }, title, texts);

        realDialog.setContentView(dialogView);
        realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(ctx), LayoutParams.WRAP_CONTENT);
        // A finishing activity gets no dialog, and null is returned, the same result as a failed
        // instantiation.
        if (!ctx.isFinishing()) {
            realDialog.show();
            return realDialog;
        }
        return null;
    }
}
