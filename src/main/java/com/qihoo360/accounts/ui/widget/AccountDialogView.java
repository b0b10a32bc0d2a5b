/*
 * Serves both error and prompt dialogs with one layout. Each setDialogInfo overload funnels into
 * fill and adapts its own listener type to the private Click, so button i reports index i.
 * onCreateDialogView must run first, because fill reads mRoot. An optional interceptor is shown
 * each new button and can enable it, read it or relabel it.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;

/**
 * The view of the account screens' error and prompt dialogs: a title, a message and one button
 * per text (side by side for an error, one under another for a prompt).
 */
public class AccountDialogView implements IErrorDialog, IPromptDialog {
    private View mRoot;
    /**
     * It takes effect only if set before setDialogInfo, because it is consulted once per button
     * while fill runs.
     */
    private OnErrorDialogBtnInterceptor mInterceptor;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout params of the root element are not applied.
        mRoot = inflater.inflate(R.layout.qihoo_accounts_dialog, null);
        return mRoot;
    }

    @Override
    public void setOnErrorDialogBtnInterceptor(OnErrorDialogBtnInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public void setDialogInfo(final IErrorDialog.OnErrorDialogClickListener listener, String title,
            CharSequence message, String... btnTexts) {
        // Error dialogs lay their buttons side by side, under a title and a message.
        fill(title, message, LinearLayout.HORIZONTAL, btnTexts, new Click() {
            @Override
            public void onClick(int which) {
                listener.onClick(which);
            }
        });
    }

    @Override
    public void setDialogInfo(final IPromptDialog.OnErrorDialogClickListener listener, CharSequence title,
            String... texts) {
        // Prompt dialogs pass no message, so only the title shows, with the buttons stacked.
        fill(title, null, LinearLayout.VERTICAL, texts, new Click() {
            @Override
            public void onClick(int which) {
                listener.onClick(which);
            }
        });
    }

    private interface Click {
        void onClick(int which);
    }

    private void fill(CharSequence title, CharSequence message, int orientation, String[] texts, final Click click) {
        TextView titleView = mRoot.findViewById(R.id.qihoo_accounts_dialog_title);
        titleView.setText(title);
        // A null or empty title is hidden with GONE so it takes no space; the message below is
        // handled the same way.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = mRoot.findViewById(R.id.qihoo_accounts_dialog_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        LinearLayout buttons = mRoot.findViewById(R.id.qihoo_accounts_dialog_buttons);
        buttons.setOrientation(orientation);
        // Buttons are added after any views already in the container, in the order of texts.
        for (int i = 0; i < texts.length; i++) {
            // A final copy of i for the listener; for example, three texts report 0, 1 and 2 from
            // left to right or top to bottom.
            final int which = i;
            final Button button = new Button(mRoot.getContext());
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onClick(which);
                }
            });
            // Horizontal buttons get width 0 and weight 1, so they share the row equally (two
            // buttons take half each). Vertical buttons get the full width.
            buttons.addView(button, new LinearLayout.LayoutParams(
                    orientation == LinearLayout.HORIZONTAL ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The interceptor receives the index and a handle on this button, and its changes
            // apply to the button directly.
            if (mInterceptor != null) {
                mInterceptor.update(i, new ErrorDialogBtnView() {
                    @Override
                    public void setEnable(boolean enable) {
                        button.setEnabled(enable);
                    }

                    @Override
                    public String getText() {
                        return button.getText().toString();
                    }

                    @Override
                    public void setText(String text) {
                        button.setText(text);
                    }
                });
            }
        }
    }
}
