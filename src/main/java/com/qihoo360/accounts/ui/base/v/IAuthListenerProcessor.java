package com.qihoo360.accounts.ui.base.v;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsAuthLoginPresenter;

/**
 * What a login entry does when tapped: a third-party authorisation (with the listener that takes
 * its answer to the account server), or another event such as opening a login page.
 */
public interface IAuthListenerProcessor {
    /**
     * Tells which of the two methods below applies to this entry.
     */
    boolean isAuthLogin();

    AuthListener createAuthListener(Context context, Bundle args, AuthLoginListener listener);

    /**
     * authType names the entry that was tapped.
     */
    void executeEvent(String authType, AbsAuthLoginPresenter presenter, Bundle args);
}
