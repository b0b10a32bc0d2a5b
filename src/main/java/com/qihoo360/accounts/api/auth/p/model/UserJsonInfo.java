/*
 * Parses a user-info JSON response. GeneralInfo handles the base fields, then this class reads
 * consume and the user object found under mUserInfoKey into public fields. toUserTokenInfo copies
 * those fields into a UserTokenInfo along with a caller-supplied u. updateUserCookie can fill q
 * and t from response cookies when the JSON left them empty. from must run first, or the other
 * methods see only default values.
 */
package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.util.Map;

import org.json.JSONObject;

public class UserJsonInfo extends GeneralInfo {
    int consume;
    /**
     * Name of the member that holds the user object. It is "data" unless the one-argument
     * constructor replaces it.
     */
    private String mUserInfoKey = "data";
    public String qid;
    public String username;
    public String loginemail;
    public String nickname;
    public String q;
    public String t;
    public String headPic;
    public int headFlag;
    public SecMobile secmobile;
    public String mobile;
    public String secemail;
    public JSONObject orgInfo;
    public boolean isWeakPwd = false; // 是否是弱密码
    public boolean isLeakPwd = false; //是否是泄露密码
    public boolean isLimitWhenLeak = false; //泄露密码是否强制修改

    public boolean noticeWhenLeak = false; // 登录时泄露密码是否提示修改：true提示修改，false不提示修改
    public boolean noticeWhenWeak = false; // 登录时弱密码是否提示修改：true提示修改，false不提示修改

    public UserJsonInfo() {
    }

    public UserJsonInfo(String key) {
        this.mUserInfoKey = key;
    }

    @Override
    public void from(JSONObject j) {
        // Base fields are parsed before the null check, so super.from also receives a null input.
        super.from(j);
        if (j == null) {
            return;
        }
        consume = j.optInt("consume");
        JSONObject data = j.optJSONObject(mUserInfoKey);
        parserUserInfo(data);
    }

    private void parserUserInfo(JSONObject data) {
        // A missing user object leaves every field at its default, including secmobile as null,
        // which toUserTokenInfo then leaves out.
        if (data == null) {
            return;
        }

        // optString returns "" for an absent key, so missing string fields become empty strings
        // rather than null.
        qid = data.optString("qid");
        username = data.optString("username");
        loginemail = data.optString("loginemail");
        nickname = data.optString("nickname");
        q = data.optString("q");
        t = data.optString("t");
        headPic = data.optString("head_pic");
        headFlag = data.optInt("head_flag");
        // Created whenever a user object exists, even without a "secmobile" member, so
        // toUserTokenInfo then copies its zone and number.
        secmobile = new SecMobile();
        secmobile.from(data.optJSONObject("secmobile"));
        mobile = data.optString("mobile");
        secemail = data.optString("secemail");
        JSONObject weakInfo = data.optJSONObject("weak_info");
        // Without weak_info all five password flags keep their false defaults. Inside it, a
        // missing boolean also reads as false.
        if (weakInfo != null) {
            isWeakPwd = weakInfo.optBoolean("is_weak");
            isLeakPwd = weakInfo.optBoolean("is_leak");
            isLimitWhenLeak = weakInfo.optBoolean("limitWhenLeak");
            noticeWhenLeak = weakInfo.optBoolean("noticeWhenLeak", false);
            noticeWhenWeak = weakInfo.optBoolean("noticeWhenWeak", false);
        }
        // orgInfo keeps the whole user object, not the outer response.
        orgInfo = data;
    }

    /**
     * u does not come from the JSON. The caller supplies it and it is copied as given.
     */
    public UserTokenInfo toUserTokenInfo(String u) {
        UserTokenInfo ui = new UserTokenInfo();
        ui.qid = qid;
        ui.mUsername = username;
        ui.mLoginEmail = loginemail;
        ui.q = q;
        ui.t = t;
        ui.u = u;
        ui.mNickname = nickname;
        // Any nonzero head_flag counts as true: 2 gives true, while 0 or a missing flag gives
        // false.
        ui.mAvatorFlag = headFlag != 0;
        ui.mAvatorUrl = headPic;
        if (secmobile != null) {
            ui.mSecPhoneZone = secmobile.zone;
            ui.mSecPhoneNumber = secmobile.number;
        }
        ui.mSecEmail = secemail;
        ui.orgInfo = orgInfo;
        ui.mMobile = mobile;
        ui.isLeakPwd = isLeakPwd;
        ui.isWeakPwd = isWeakPwd;
        ui.isLimitWhenLeak = isLimitWhenLeak;

        ui.noticeWhenLeak = noticeWhenLeak;
        ui.noticeWhenWeak = noticeWhenWeak;

        return ui;
    }

    /**
     * q/t 为空时，尝试用服务端返回的 Q、T cookie 补全
     */
    public boolean updateUserCookie(Map<String, String> cookies) {
        // Cookies are consulted only when q or t is empty. Both Q and T must be present and
        // non-empty to replace them. For example, q="a", t="" with cookies {Q:"x"} returns false
        // and leaves q and t unchanged. When both are already set, the result is true without
        // looking at the cookies.
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            // cookies from server
            boolean hasCookie = cookies != null && cookies.containsKey("Q") && cookies.containsKey("T");
            // With no usable cookie map, both values are empty, which forces the false branch.
            String newQ = hasCookie ? cookies.get("Q") : "";
            String newT = hasCookie ? cookies.get("T") : "";
            if (!TextUtils.isEmpty(newQ) && !TextUtils.isEmpty(newT)) {
                q = newQ;
                t = newT;
            } else {
                return false;
            }
        }
        return true;
    }
}
