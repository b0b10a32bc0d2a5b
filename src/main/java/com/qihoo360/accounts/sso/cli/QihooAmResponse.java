package com.qihoo360.accounts.sso.cli;

import com.qihoo360.accounts.IQihooAmResponse;

/**
 * A response that the client hands to the account service; the service answers through binder.
 */
public abstract class QihooAmResponse extends IQihooAmResponse.Stub {
}
