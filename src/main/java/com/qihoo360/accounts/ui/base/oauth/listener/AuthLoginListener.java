package com.qihoo360.accounts.ui.base.oauth.listener;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.util.Map;

/**
 * What a third-party login reports to its presenter.
 */
public interface AuthLoginListener {
    /** The platform granted access; the account server is asked next. */
    void onAuthComplete(String platform, int action, Map<String, String> data);

    /** A new user: the account must be completed (phone, password) with this token. */
    void onNeedCompleteInfo(String accessToken, String openId, boolean mustSetInfo, String platform);

    void onLoginSuccess(String platform, UserTokenInfo info);

    /**
     * The failure comes with the account API's type, errno and message.
     */
    void onLoginError(int type, int errno, String errmsg);

    /**
     * Cancel and stop name the platform, so one presenter can tell several login entries apart.
     */
    void onCancel(String platform);

    void onStop(String platform);
}
