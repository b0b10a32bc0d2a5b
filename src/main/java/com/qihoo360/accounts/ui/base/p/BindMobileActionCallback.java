package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;

import java.io.Serializable;

/**
 * The host app's listener of the bind-mobile flow, carried in its Bundle.
 */
public interface BindMobileActionCallback extends Serializable {
    /**
     * This receives the activity and the account's token once the phone is bound.
     */
    void bindMobileSuccess(AppViewActivity activity, UserTokenInfo info);
}
