/*
 * Persists the phone country choice (name, dialing code and number pattern) and a cached
 * country-list string in one private SharedPreferences file. Defaults are "+86", an eleven-digit
 * pattern and a localized name. getSharedPreferencesCountry falls back to these defaults key by
 * key, so partly stored data mixes saved and default values. clearSharedPreferencesCountry resets
 * by writing the defaults rather than removing the keys.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;

/**
 * SharedPreferences 存储 触发选择国家页面的国家信息
 */
public class CountrySelectUtil {

    // 默认国家信息-名称
    private static final String SP_KEY_COUNTRY_NAME = "country_name";
    // 默认国家信息-手机号码的加号及国家代码（例如：+86）
    private static final String SP_KEY_COUNTRY_CODE = "country_code";
    // 默认国家信息-手机号码验证规则
    private static final String SP_KEY_COUNTRY_PATTERN = "country_pattern";
    //对应国家列表缓存
    private static final String SP_KEY_COUNTRY_INFO = "country_info";

    // 本地保存的-选择的国家信息
    private static final String SAVE_COUNTRY_NAME = "country_info";

    /**
     * Fallbacks used when no choice has been saved. The pattern allows optional leading whitespace
     * followed by eleven digits.
     */
    public static final String DEFAULT_COUNTRY_CODE = "+86";
    public static final String DEFAULT_COUNTRY_PATTERN = "\\s*[0-9]{11}";

    // 读取本地保存的国家信息，默认中国
    public static Country getSharedPreferencesCountry(Context context) {
        // The default name is read from resources on each call, so it follows the current locale.
        String defaultName = ResourceReadUtils.getString(context,
                R.string.qihoo_accounts_default_country_name);

        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_COUNTRY_NAME,
                Context.MODE_PRIVATE);
        String countryName = sharedPreferences.getString(SP_KEY_COUNTRY_NAME,
                defaultName);
        String countryCode = sharedPreferences.getString(SP_KEY_COUNTRY_CODE,
                DEFAULT_COUNTRY_CODE);
        String countryPattern = sharedPreferences.getString(SP_KEY_COUNTRY_PATTERN,
                DEFAULT_COUNTRY_PATTERN);

        // The fourth Country value is left empty; saveSharedPreferencesCountry never stores it.
        return new Country(countryName,
                countryCode, countryPattern,"");
    }

    public static Country getDefaultCountry(Context context) {
        String defaultName = ResourceReadUtils.getString(context,
                R.string.qihoo_accounts_default_country_name);

        return new Country(defaultName,
                DEFAULT_COUNTRY_CODE, DEFAULT_COUNTRY_PATTERN,"");
    }

    // 保存本地手动选择-选择的国家信息
    public static void saveSharedPreferencesCountry(Context context,
                                                   Country country) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_COUNTRY_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // country must be non-null. Only its name, code and pattern are stored.
        editor.putString(SP_KEY_COUNTRY_NAME, country.getCountryName());
        editor.putString(SP_KEY_COUNTRY_CODE, country.getCountryCode());
        editor.putString(SP_KEY_COUNTRY_PATTERN, country.getPattern());
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 获取缓存的国家列表
     *
     * @param context
     * @return
     */
    public static String getSharedPreferencesCountries(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_COUNTRY_NAME,
                Context.MODE_PRIVATE);
        // Returns an empty string when no list has been cached.
        return sharedPreferences.getString(SP_KEY_COUNTRY_INFO, "");
    }

    /**
     * 设置国家列表
     *
     * @param context
     */
    public static void setSharedPreferencesCountries(Context context, String jsonString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_COUNTRY_NAME,
                Context.MODE_PRIVATE);
        // The raw string is stored as given; no parsing or checking happens here.
        sharedPreferences.edit().putString(SP_KEY_COUNTRY_INFO, jsonString).commit();
    }

    /**
     * 清除SP中保存的国家选择数据
     *
     * @param context
     */
    public static void clearSharedPreferencesCountry(Context context) {
        // Overwrites the saved choice with the defaults; the cached country list is left
        // untouched.
        saveSharedPreferencesCountry(context, getDefaultCountry(context));
    }
}
