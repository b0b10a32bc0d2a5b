/*
 * Password row with a delete button and an eye image that switches between masked and plain text.
 * onPwdChange applies mIsShowPsw: it sets the transformation method and the matching eye icon,
 * then moves the caret to the end. The field starts masked, a tap on the eye flips the flag, and
 * setIsShowPsw lets callers set it directly.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PasswordInputView extends InputLayout {

    private View mDelView;
    private ImageView mPwdShowView;
    private boolean mIsShowPsw = false;

    public PasswordInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_password_del);
        mPwdShowView = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_password_img);
        // This runs during the superclass constructor, before the field initializer, while
        // mIsShowPsw still holds its default false, so the field starts masked with the hide icon.
        onPwdChange();
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        mPwdShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsShowPsw = !mIsShowPsw;
                onPwdChange();
            }
        });
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_password;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_password;
    }

    private void onPwdChange() {
        if (mIsShowPsw) {
            mInputEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            int id = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(), R.drawable.qihoo_accounts_password_show);
            mPwdShowView.setImageResource(id);
        } else {
            mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            int id = ResourceReadUtils.getImageResId(mViewFragment.getAppViewActivity(), R.drawable.qihoo_accounts_password_hide);
            mPwdShowView.setImageResource(id);
        }
        // The caret is put back at the end after each switch so typing continues after the
        // existing text.
        inputSelectionEnd();
    }

    @Override
    public String getInputValue() {
        // Unlike the base class this does not trim, so leading and trailing spaces count as part
        // of the password.
        return mInputEditText.getText().toString();
    }

    public void setIsShowPsw(boolean isShowPsw) {
        mIsShowPsw = isShowPsw;
        onPwdChange();
    }
}
