package com.qihoo360.accounts;

/** The account service's answer to a call that was given one. */
oneway interface IQihooAmResponse {
    void onResult(in Bundle result);
    void onError(int errorCode, int subErrorCode, String message);
}
