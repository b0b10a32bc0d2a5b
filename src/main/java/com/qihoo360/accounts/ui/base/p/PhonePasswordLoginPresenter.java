package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;

/**
 * Phone and password login; the account is the country code and number. As on the SMS page, the
 * country code shows when oversea numbers are supported and a tap on it opens the country picker
 * (REQUEST_CODE_COUNTRY_SELECT), whose pick sets the code and the number's pattern.
 */
public class PhonePasswordLoginPresenter extends QihooAccountLoginPresenter {
    /**
     * The pattern used until a country is picked: optional spaces, then eleven digits.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The country code shows only when the args ask for oversea support. It is off by default.
        mView.showCountrySelectView(args.getBoolean("support_oversea_type", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        // Set after super.onResume(), so this checking listener is the last one the button gets.
        mView.setLoginBtnOnClickListener(new UserActionCallback() {
            @Override
            public void call() {
                // Login goes ahead only when the number matches the current country's pattern.
                if (AccountCheckUtil.isPhoneNumberValid(mActivity, mView.getPhoneNumber(), mCountryPattern)) {
                    doCommandLogin();
                }
            }
        });
    }

    @Override
    protected String getLoginType() {
        // Saved as the last login type when a login succeeds.
        return "PhonePwd";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the current country code and pattern.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            Country country = data.getParcelableExtra("data");
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            mCountryPattern = country.getPattern();
        }
    }
}
