/*
 * Holds one user-data key/value pair with the time it was last set or read, and converts it to and
 * from JSON. Equality and hash use the key only, so collections find an entry by key regardless of
 * value or time, while compareTo orders entries by timestamp so a priority queue keeps the oldest
 * at its head.
 */
package com.qihoo360.accounts.sso.svc.m;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户属性
 */
public final class UserDataEntry implements Comparable<UserDataEntry> {

    public UserDataEntry(String key, String value) {
        mKey = key;
        mValue = value;
        mTimestamp = System.currentTimeMillis();
    }

    public UserDataEntry(JSONObject obj) {
        if (obj == null) {
            throw new RuntimeException("Invalid Parameter - JSONObject is null!");
        }

        // Missing fields read as empty strings and a timestamp of 0, so such a record sorts as the
        // oldest.
        mKey = obj.optString("key");
        mValue = obj.optString("value");
        mTimestamp = obj.optLong("timestamp");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("key", mKey);
        obj.put("value", mValue);
        obj.put("timestamp", mTimestamp);
        return obj;
    }

    // 更新属性时间戳
    public void updateTimestamp() {
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(UserDataEntry e) {
        if (e == null) {
            return 1;
        }

        // Entries with the same key compare as equal, in line with equals.
        if (mKey.equals(e.mKey)) {
            return 0;
        }

        // Otherwise the older entry sorts first; e.g. timestamps 100 and 200 give -1 for the
        // first, placing it at the head of a priority queue.
        if (mTimestamp > e.mTimestamp) {
            return 1;
        } else if (mTimestamp == e.mTimestamp) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof UserDataEntry) {
            UserDataEntry e = (UserDataEntry) o;
            return mKey.equals(e.mKey);
        } else if (o instanceof String) {
            String key = (String) o;
            return mKey.equals(key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mKey);
        sb.append("/");
        sb.append(mValue);
        return sb.toString();
    }

    public String mKey;

    public String mValue;

    public long mTimestamp;
}
