package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

/**
 * Reply to CommonAccount.checkMobileApp, as CSAuth parses it.
 */
public class AuthInfo {
    public int errno;
    public String errmsg;
    public List<CsAuthResult> mAppList;

    /**
     * mAppList stays null until it is filled in.
     */
    public AuthInfo(int errno) {
        this.errno = errno;
    }
}
