/*
 * parse reads one JSON group, keeps its "key" and turns each element of its "list" array into a
 * Country that carries the key as its group name. A missing field makes getString or getJSONArray
 * throw JSONException.
 */
package com.qihoo360.accounts.ui.base.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of CommonAccount.getSortStateList: {"key": "A", "list": [{"name", "code", "pattern"}]}.
 */
public class GroupCountry {
    private String mKey;
    private final List<Country> mCountries = new ArrayList<Country>();

    public void parse(JSONObject json) throws JSONException {
        mKey = json.getString("key");
        JSONArray list = json.getJSONArray("list");
        // Entries are appended, so a second parse on the same object adds to the first list, and a
        // throw midway keeps the entries parsed so far.
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            mCountries.add(new Country(c.getString("name"), c.getString("code"), c.getString("pattern"), mKey));
        }
    }

    public String getKey() {
        return mKey;
    }

    public List<Country> getCountries() {
        // Returns the live list, not a copy.
        return mCountries;
    }
}
