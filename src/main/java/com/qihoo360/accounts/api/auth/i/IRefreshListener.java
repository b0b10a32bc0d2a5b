/*
 * Gets a refresh's outcome: the renewed user, a general error, or a notice that the Q/T were
 * rejected, in either of two forms.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRefreshListener {
    void onRefreshSuccess(UserTokenInfo info);

    void onRefreshError(int type, int errno, String errmsg);

    /**
     * The server no longer accepts the Q/T.
     */
    void onInvalidQT(int type, int errno, String errmsg);

    void onInvalidQT(String errmsg);
}
