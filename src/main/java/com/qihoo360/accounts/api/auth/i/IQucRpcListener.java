package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Outcome of a generic RPC call, given as a parsed RpcResponseInfo.
 */
public interface IQucRpcListener {
    void onRpcSuccess(RpcResponseInfo info);

    /**
     * @param info the parsed reply when the server answered with an error, else null
     */
    void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info);
}
