/*
 * Told that a password check passed, or given the error's type, errno and message.
 */
package com.qihoo360.accounts.api.auth.i;

public interface ICheckPwdListener {
    void onSuccess();

    void onError(int type, int errno, String errmsg);
}
