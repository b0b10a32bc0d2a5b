package com.qihoo360.accounts.ui.base.v;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The view of a "doing" (loading) dialog, registered with LoadingDialogManager.
 */
public interface IDoingDialog {
    /**
     * Builds the content view. getDoingTextView gives its message line.
     */
    View onCreateDoingView(LayoutInflater inflater);

    TextView getDoingTextView();

    int getLoadingViewWidth(Activity activity);
}
