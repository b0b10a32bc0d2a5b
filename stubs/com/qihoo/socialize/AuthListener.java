/*
 * STAND-IN for the WeChat/QQ/Weibo sign-in SDK: what it tells the app of an authorisation.
 */
package com.qihoo.socialize;

import java.util.Map;

public interface AuthListener {
    /** @param data weixin: code; qq: access_token, openid; Sina: access_token, uid */
    void onComplete(String platform, int action, Map<String, String> data);

    void onError(String platform, int action, SocializeException e);

    void onCancel(String platform, int action);

    void onStop(String platform);
}
