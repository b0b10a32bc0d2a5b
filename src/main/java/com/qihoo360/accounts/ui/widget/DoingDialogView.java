/*
 * Supplies the loading dialog's view, the TextView that shows the current message, and a dialog
 * width computed by DialogWidthTools.
 */
package com.qihoo360.accounts.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.tools.DialogWidthTools;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;

/**
 * The view of the account screens' loading dialog: a spinner and what is being done.
 */
public class DoingDialogView implements IDoingDialog {
    private TextView mText;

    @Override
    public View onCreateDoingView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.qihoo_accounts_dialog_doing, null);
        // getDoingTextView returns null until this has run, because mText is set only here.
        mText = root.findViewById(R.id.qihoo_accounts_dialog_doing_text);
        return root;
    }

    @Override
    public TextView getDoingTextView() {
        return mText;
    }

    @Override
    public int getLoadingViewWidth(Activity activity) {
        return DialogWidthTools.getWidthOfDialog(activity);
    }
}
