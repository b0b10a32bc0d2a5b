/*
 * Pairs a phone number with its country; both are fixed at construction and returned exactly as
 * they were given.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import com.qihoo360.accounts.ui.base.model.Country;

public class SavedMobileModel {
    private final String mPhoneNumber;
    private final Country mCountry;

    public SavedMobileModel(String phoneNumber, Country country) {
        mPhoneNumber = phoneNumber;
        mCountry = country;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public Country getCountry() {
        return mCountry;
    }
}
