package com.qihoo360.accounts.ui.base.p;

/**
 * Phone and password login; the account is the country code and number.
 */
public class PhonePasswordLoginPresenter extends QihooAccountLoginPresenter {
    @Override
    protected String getLoginType() {
        return "PhonePwd";
    }
}
