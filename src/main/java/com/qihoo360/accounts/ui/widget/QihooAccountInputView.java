/*
 * Gives InputLayout the resource IDs of the account input field and its layout, wires a delete
 * button to that field, and provides a setter for the label icon next to it.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class QihooAccountInputView extends InputLayout {
    private View mDelView;

    public QihooAccountInputView(ViewFragment viewFragment, View root) {
        super(viewFragment, root);
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_auto_complete_delete);
        // This runs after super.initView() so that the delete button is wired to the inherited
        // input field.
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_auto_complete_input;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_input_view_layout;
    }

    public void setLabelImage(@DrawableRes int resId) {
        ((ImageView) mRootView.findViewById(R.id.qihoo_accounts_zhang_hao_label)).setBackgroundResource(resId);
    }
}
