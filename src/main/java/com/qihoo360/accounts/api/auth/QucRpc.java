package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import java.util.Map;

/**
 * Calls any account server RPC method with its fields (null values left out), Q/T cookies and
 * extra HTTP headers. The reply is parsed by the given parser (else as a plain RpcResponseInfo),
 * then gets the reply's cookies and data key: errno 0 goes to onRpcSuccess, another errno to
 * onRpcError(10000, ...) with the parsed reply, a reply that does not parse to (10002, 20001),
 * a transport failure to (10001, code) and is reported.
 */
public class QucRpc {
    /**
     * Returning null marks the reply as unparsable, which ends in onRpcError(10002, 20001).
     */
    public interface RpcParserListener {
        RpcResponseInfo parser(String json);
    }

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IQucRpcListener mListener;

    public QucRpc(Context context, ClientAuthKey authKey, IQucRpcListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies) {
        send(method, params, cookies, null, null, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, RpcParserListener parser) {
        send(method, params, cookies, headers, parser, null);
    }

    /**
     * RESPONSE_STRING: the data part is read as text with RpcResponseInfo.getString(), as for
     * arrays; the parsed reply offers both views either way.
     */
    public void request(String method, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, CoreConstant.ResponseDataType type) {
        send(method, params, cookies, headers, null, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, CoreConstant.ResponseDataType type, String resDataKey) {
        send(method, params, cookies, headers, null, resDataKey);
    }

    private void send(final String method, final Map<String, String> params, Map<String, String> cookies,
            Map<String, String> headers, final RpcParserListener parser, final String resDataKey) {
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            // No network: nothing is sent and the error is (10002, 20100).
            mListener.onRpcError(10002, 20100, null, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, method).cookie(cookies);
        // With null params only the method itself is sent.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                rpc.params(e.getKey(), e.getValue());
            }
        }
        new AsyncStringPostRequestWrapper(mContext, rpc, headers) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info;
                if (parser != null) {
                    info = parser.parser(data);
                } else {
                    info = new RpcResponseInfo();
                    // from() returns false when the text is not a valid reply.
                    if (!info.from(data)) {
                        info = null;
                    }
                }
                if (info == null) {
                    mListener.onRpcError(10002, 20001, null, null);
                    return;
                }
                // Cookies and the data key are set before either callback, so success and error
                // replies both carry them.
                info.setCookies(getResponseCookie());
                // Without a key, the reply keeps its own default data key.
                if (resDataKey != null) {
                    info.setResDataKey(resDataKey);
                }
                if (info.errno == 0) {
                    mListener.onRpcSuccess(info);
                } else {
                    // The parsed reply goes along with the error so that the caller can read
                    // server details.
                    mListener.onRpcError(10000, info.errno, info.errmsg, info);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // The failure is reported with the method and params before the listener hears of
                // it.
                AccountReportUtils.reportNetException(mContext, method, params, e);
                mListener.onRpcError(10001, UserInfoRequest.transportCode(e), e.getMessage(), null);
            }
        }.execute();
    }
}
