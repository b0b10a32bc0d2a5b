package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account: its login name, qid, Q/T session cookies and the profile values shown with
 * it. Equality covers every value except mOwned, so a refreshed account with new values is a
 * different account.
 */
public class QihooAccount implements Parcelable {
    /**
     * The platform used whenever none is given.
     */
    public static final String PLATFORM_DEFAULT = "default_360";

    public String mAccount;
    public String mQID;
    public String mQ;
    public String mT;
    /** Whether the asking package refers to this account in the sign-on store; not stored. */
    public boolean mOwned;
    private String mPlatform;
    private String mUsername;
    private String mLoginEmail;
    private String mNickname;
    private String mAvatorUrl;
    private String mSecMobile;

    public QihooAccount(String account, String qid, String q, String t, String platform, String username,
            String loginEmail, String nickname, String avatorUrl, String secMobile) {
        // null values are kept as "" so that a JSON or parcel round trip gives an equal account
        mAccount = orEmpty(account);
        mQID = orEmpty(qid);
        mQ = orEmpty(q);
        mT = orEmpty(t);
        // The platform is never empty: null or "" becomes PLATFORM_DEFAULT.
        mPlatform = TextUtils.isEmpty(platform) ? PLATFORM_DEFAULT : platform;
        mUsername = orEmpty(username);
        mLoginEmail = orEmpty(loginEmail);
        mNickname = orEmpty(nickname);
        mAvatorUrl = orEmpty(avatorUrl);
        mSecMobile = orEmpty(secMobile);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Unlike the other constructors, this one keeps mOwned.
     */
    public QihooAccount(QihooAccount o) {
        this(o.mAccount, o.mQID, o.mQ, o.mT, o.mPlatform, o.mUsername, o.mLoginEmail, o.mNickname,
                o.mAvatorUrl, o.mSecMobile);
        mOwned = o.mOwned;
    }

    /**
     * optString() gives "" for a missing key, so absent values end up as "" just like null ones.
     */
    public QihooAccount(JSONObject o) {
        this(o.optString("account"), o.optString("qid"), o.optString("q"), o.optString("t"),
                o.optString("platform"), o.optString("username"), o.optString("loginemail"),
                o.optString("nickname"), o.optString("avator"), o.optString("secmobile"));
    }

    /**
     * The reads must follow the write order in writeToParcel: ten strings, then mOwned.
     */
    private QihooAccount(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        // mOwned travels in a parcel but never in JSON.
        mOwned = in.readInt() != 0;
    }

    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("account", mAccount);
            o.put("qid", mQID);
            o.put("q", mQ);
            o.put("t", mT);
            o.put("platform", mPlatform);
            o.put("username", mUsername);
            o.put("loginemail", mLoginEmail);
            o.put("nickname", mNickname);
            o.put("avator", mAvatorUrl);
            o.put("secmobile", mSecMobile);
        } catch (JSONException e) {
            // keys are never null
        }
        return o;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getSecMobile() {
        return mSecMobile;
    }

    public String getAvatorUrl() {
        return mAvatorUrl;
    }

    /**
     * What the login name is: 1 the secure phone, 2 the login e-mail, 3 the user name, 0 none of
     * them.
     */
    public int getLoginType() {
        // The secure phone is checked before the e-mail and the e-mail before the user name, so
        // the first match decides.
        if (TextUtils.isEmpty(mAccount)) {
            return 0;
        }
        if (mAccount.equals(mSecMobile)) {
            return 1;
        }
        if (mAccount.equals(mLoginEmail)) {
            return 2;
        }
        return mAccount.equals(mUsername) ? 3 : 0;
    }

    /**
     * True when the login name is the user name that the server gives a new account ("360U" and
     * its qid), or empty.
     */
    public boolean accountValueIsDefault() {
        // For qid "12345" the default name is "360U12345".
        return TextUtils.isEmpty(mAccount) || mAccount.equals("360U" + mQID);
    }

    /**
     * True when the refreshed account carries other values than this one.
     */
    public boolean compareIfNeedUpdate(QihooAccount refreshed) {
        // A null refreshed account never calls for an update.
        return refreshed != null && !equals(refreshed);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the JSON text of all ten values, so mOwned plays no part. hashCode uses the
        // same text, which keeps the two consistent.
        return o instanceof QihooAccount
                && toJSONObject().toString().equals(((QihooAccount) o).toJSONObject().toString());
    }

    @Override
    public int hashCode() {
        return toJSONObject().toString().hashCode();
    }

    @Override
    public String toString() {
        return "QihooAccount[" + mAccount + ", qid=" + mQID + ", platform=" + mPlatform + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccount);
        dest.writeString(mQID);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeString(mPlatform);
        dest.writeString(mUsername);
        dest.writeString(mLoginEmail);
        dest.writeString(mNickname);
        dest.writeString(mAvatorUrl);
        dest.writeString(mSecMobile);
        // mOwned is written last as 1 or 0, and the parcel constructor reads it after the ten
        // strings.
        dest.writeInt(mOwned ? 1 : 0);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        @Override
        public QihooAccount createFromParcel(Parcel in) {
            return new QihooAccount(in);
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
