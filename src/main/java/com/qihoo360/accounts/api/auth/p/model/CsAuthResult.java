package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/**
 * The server's verdict on one app of a CommonAccount.checkMobileApp request: its id (the package
 * name's hash) and its permission flags, values and body.
 */
public class CsAuthResult {
    public int id;
    public int flags;
    public int values;
    public String body;

    /**
     * Missing keys give 0 for the numbers and an empty body.
     */
    public void from(JSONObject j) {
        id = j.optInt("id");
        flags = j.optInt("flags");
        values = j.optInt("values");
        body = j.optString("body");
    }
}
