/*
 * Holds one package record and converts it to and from JSON objects with the short keys id, sig,
 * pkg and ver. toJson wraps a list of records into a JSON array string, which CsStore writes to
 * disk and reads back through fromJsonObject.
 */
package com.qihoo360.accounts.sso.cli.impl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SSOServerInfo {
    public String packageName;
    public String sig;
    public int id;
    public String version;

    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", id);
            ret.put("sig", sig);
            ret.put("pkg", packageName);
            ret.put("ver", version);
        } catch (JSONException ex) {
        }
        return ret;
    }

    /**
     * Missing keys fall back to 0 for id and to an empty string for the text fields, so a record
     * saved without sig or version reads back with "" rather than null.
     */
    public static SSOServerInfo fromJsonObject(JSONObject json) {
        SSOServerInfo info = new SSOServerInfo();
        info.id = json.optInt("id");
        info.packageName = json.optString("pkg");
        info.sig = json.optString("sig");
        info.version = json.optString("ver");
        return info;
    }

    /** The JSON array of the given entries, as the server's app check takes it. */
    public static String toJson(List<SSOServerInfo> servers) {
        JSONArray array = new JSONArray();
        for (SSOServerInfo server : servers) {
            array.put(server.toJsonObject());
        }
        return array.toString();
    }
}
