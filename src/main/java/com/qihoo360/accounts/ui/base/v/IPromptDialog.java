package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The view of a prompt dialog (a title and a list of choices), registered with
 * PromptDialogManager.
 */
public interface IPromptDialog {
    interface OnErrorDialogClickListener {
        void onClick(int which);
    }

    View onCreateDialogView(LayoutInflater inflater);

    /**
     * which is the index of the tapped entry in texts.
     */
    void setDialogInfo(OnErrorDialogClickListener listener, CharSequence title, String... texts);
}
