package com.qihoo360.sso;

/**
 * How a connection to the sign-on service ends: connected (the service accepted this app),
 * disconnected, or an error with its reason.
 */
public interface IQihooSsoListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onServiceError(int reason);
}
