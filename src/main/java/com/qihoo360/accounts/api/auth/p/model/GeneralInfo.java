package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every account server reply has: errno (0 is success; a number or a numeric string)
 * and errmsg.
 */
public class GeneralInfo {
    /**
     * Stays -1 until a reply is read, and also when errno is missing or not numeric. A string "0"
     * counts as 0.
     */
    public int errno = -1;
    public String errmsg;

    /**
     * False when the text is not a JSON object.
     */
    public boolean from(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // Calls the overridable from, so subclasses parse their own fields too.
            from(new JSONObject(json));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void from(JSONObject j) {
        if (j == null) {
            return;
        }
        errno = j.optInt("errno", -1);
        errmsg = j.optString("errmsg");
    }
}
