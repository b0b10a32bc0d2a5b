package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * A user's secure phone: its country code and number.
 */
public class SecMobile {
    public String zone;
    public String number;

    public void from(JSONObject j) {
        if (j == null) {
            return;
        }
        // A missing key gives an empty string; a null object leaves both fields as they were.
        zone = j.optString("zone");
        number = j.optString("number");
    }
}
