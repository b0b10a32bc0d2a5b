package com.qihoo360.accounts.api.auth.model;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * A user as the account server returns it after a login, a registration or a refresh: the login
 * name u, the Q/T session cookies and the profile.
 */
public class UserTokenInfo {
    public String u;
    public String qid;
    public String q;
    public String t;
    public String mUsername;
    public String mLoginEmail;
    public String mNickname;
    public boolean mAvatorFlag;
    public String mAvatorUrl;
    public String mSecPhoneZone;
    public String mSecPhoneNumber;
    public String mSecEmail;
    public String mMobile;
    public String mPlatformName;
    public JSONObject orgInfo;
    public boolean isLeakPwd;
    public boolean isWeakPwd;
    public boolean isLimitWhenLeak;
    public boolean noticeWhenLeak;
    public boolean noticeWhenWeak;

    /**
     * Only the login name, qid, Q/T, platform, names, nickname, avatar URL and secure phone number
     * carry over. orgInfo, the password flags, phone zone, secure email and mobile are dropped.
     */
    public QihooAccount toQihooAccount() {
        return new QihooAccount(u, qid, q, t, mPlatformName, mUsername, mLoginEmail, mNickname,
                mAvatorUrl, mSecPhoneNumber);
    }
}
