/*
 * Phone number row with a delete button, digit-only input and either a phone icon or a
 * country-code selector. A tap on the selector calls the callback from setCountryCodeClickAction.
 * showCountryCode swaps icon and selector and resets the code to the resource default.
 * getCountryCode returns the shown code trimmed, or "+86" when the selector is hidden, and
 * setCountryCode pads what it shows to four characters.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class PhoneInputView extends InputLayout {
    private View mDelView;
    private ImageView mPhoneLabel;

    private UserActionCallback mCountryCodeClickAction;
    private View mCountryCodeLayout;
    private TextView mCountryCode;

    public PhoneInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_phone_del);
        mPhoneLabel = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_phone_label);
        mCountryCodeLayout = mRootView.findViewById(R.id.country_code_layout);
        mCountryCode = (TextView) mRootView.findViewById(R.id.qihoo_accounts_country_code);
        mCountryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountryCodeClickAction != null) {
                    mCountryCodeClickAction.call();
                }
            }
        });

        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        // DigitsKeyListener(false, false) allows neither a sign nor a decimal point, so only the
        // digits 0-9 can be typed.
        getInputEditText().setKeyListener(new DigitsKeyListener(false, false));
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_phone_et;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_phone_input_layout;
    }

    public void setCountryCodeClickAction(UserActionCallback action) {
        mCountryCodeClickAction = action;
    }

    public void showCountryCode(boolean show) {
        if (show) {
            mPhoneLabel.setVisibility(View.GONE);
            mCountryCodeLayout.setVisibility(View.VISIBLE);
            // An empty string makes setCountryCode fall back to the
            // qihoo_accounts_default_country_code string.
            setCountryCode("");
        } else {
            mPhoneLabel.setVisibility(View.VISIBLE);
            mCountryCodeLayout.setVisibility(View.GONE);
        }
    }

    public String getCountryCode() {
        if (mCountryCodeLayout.getVisibility() == View.VISIBLE) {
            // Trimming removes the padding added by appendCountryCodeWithBlank, so a shown "+1  "
            // returns "+1".
            return mCountryCode.getText().toString().trim();
        }
        // With the selector hidden, this fixed value is returned whatever the text view holds.
        return "+86";
    }

    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            String defaultValue = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), R.string.qihoo_accounts_default_country_code);
            mCountryCode.setText(appendCountryCodeWithBlank(defaultValue));
        } else {
            mCountryCode.setText(appendCountryCodeWithBlank(code));
        }
    }

    /**
     * Appends spaces until the text is four characters long; "+1" becomes "+1  ", while "+852" and
     * longer codes are unchanged.
     */
    private String appendCountryCodeWithBlank(String code) {
        int size = code.length();
        StringBuilder sb = new StringBuilder(code);
        if (size < 4) {
            for (;size < 4;size++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
