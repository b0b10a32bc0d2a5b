/*
 * Stores a phone number with its country as a compact JSON string in an unencrypted preferences
 * file. getSaveContent flattens the SavedMobileModel and its Country into five short fields, and
 * convert rebuilds both objects from those fields when the base class reads them back.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信登录上次登录号码存档工具
 *
 */
public class PhoneLastLoginSaver extends BasicLocalSaveInfo<SavedMobileModel> {
    private static final String LOGIN_INFO_SAVER = "51b8c1d9da264643206fbf9e400330bf";
    private static final String SAVER_KEY = "6989aaa88295a520d5effbd555bf5545";
    
    //JSONObject字段
    private static final String PHONE_NUMBER = "pn";
    private static final String COUNTRY_CODE = "c";
    private static final String COUNTRY_NAME = "n";
    private static final String GROUP_NAME = "g";
    private static final String PATTERN = "p";
    
    private Country mDefaultCountry;
    
    public PhoneLastLoginSaver(Context context) {
        super(context, LOGIN_INFO_SAVER);
        // Fallback used when a model being saved carries no country.
        mDefaultCountry = CountrySelectUtil.getDefaultCountry(context);
    }

    @Override
    protected SavedMobileModel convert(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string for any missing field, so a record that lacks a
            // field still loads, with blanks in it.
            String phoneNumber = getString(jsonObject, PHONE_NUMBER);
            String countryName = getString(jsonObject, COUNTRY_NAME);
            String countryCode = getString(jsonObject, COUNTRY_CODE);
            String pattern = getString(jsonObject, PATTERN);
            String groupName = getString(jsonObject, GROUP_NAME);
            Country country = new Country(countryName, countryCode, pattern, groupName);
            return new SavedMobileModel(phoneNumber, country);
        } catch (JSONException e) {
            // Malformed JSON makes convert return null, and getData passes that on as no saved
            // number.
            return null;
        }
    }

    @Override
    protected String getSaveContent(SavedMobileModel content) {
        JSONObject jsonObject = new JSONObject();
        putString(jsonObject, PHONE_NUMBER, content.getPhoneNumber());
        Country country = content.getCountry();
        if (country == null) {
            // Example: a model with a number but a null country is saved with the default
            // country's name, code, pattern and group.
            country = mDefaultCountry;
        }
        putString(jsonObject, COUNTRY_NAME, country.getCountryName());
        putString(jsonObject, COUNTRY_CODE, country.getCountryCode());
        putString(jsonObject, PATTERN, country.getPattern());
        putString(jsonObject, GROUP_NAME, country.getGroupName());
        return jsonObject.toString();
    }
    
    private void putString(JSONObject json, String key, String value) {
        try {
            // org.json removes the key when the value is null, so a null field is left out of the
            // JSON and later reads back as an empty string.
            json.put(key, value);
        } catch (JSONException ignored) {
            
        }
    }
    
    private String getString(JSONObject json, String key) {
        try {
            return json.optString(key);
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    protected String getSaveKey() {
        return SAVER_KEY;
    }
}
