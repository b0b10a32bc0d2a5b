package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A parsed QucRpc reply: errno/errmsg, the whole reply, the part under the data key and the
 * cookies the server set.
 */
public class RpcResponseInfo extends GeneralInfo {
    private JSONObject mOriginalData;
    private String mResDataKey = "data";
    private Map<String, String> mCookies = new HashMap<String, String>();

    @Override
    public void from(JSONObject j) {
        super.from(j);
        // Kept even when null; the getters then return null.
        mOriginalData = j;
    }

    public JSONObject getOriginalData() {
        return mOriginalData;
    }

    public JSONObject getJsonObject() {
        return mOriginalData == null ? null : mOriginalData.optJSONObject(mResDataKey);
    }

    /**
     * The part under the data key as text, for data that is not an object.
     */
    public String getString() {
        // Also gives the text of an object or a number; null when the key is absent.
        return mOriginalData == null ? null : mOriginalData.optString(mResDataKey, null);
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    public void setResDataKey(String key) {
        // Changes the key for both getJsonObject and getString.
        mResDataKey = key;
    }

    public void setCookies(Map<String, String> cookies) {
        if (cookies != null) {
            // A null map is ignored, so getCookies never returns null.
            mCookies = cookies;
        }
    }
}
