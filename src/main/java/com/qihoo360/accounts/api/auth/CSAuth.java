/*
 * Asks the account server, through the CommonAccount.checkMobileApp RPC, to check a set of app
 * packages, and reports the outcome to an IAuthListener. authServer builds the RPC and runs it
 * through RequestCSWrapper. Its dataArrival parses the reply into an AuthInfo and chooses between
 * onAuthSuccess and onAuthFailed, and its exceptionCaught turns transport errors into
 * onAuthFailed. The listener may be null, in which case results are dropped.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.AuthInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAuth {
    protected static final boolean DEBUG = false;
    private static final String TAG = "ACCOUNT.CSAuth";
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IAuthListener mListener;

    /**
     * Failure callbacks carry a callback type, an error number and a message; the message is null
     * except when the server itself reported the error.
     */
    public interface IAuthListener {
        public void onAuthSuccess(List<CsAuthResult> appList);

        public void onAuthFailed(int callbackType, int errorType, String errorMsg);
    }

    public CSAuth(Context context, ClientAuthKey authKey, IAuthListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void authServer(String authPkgs) {
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.checkMobileApp")
                .params("authPkgs", authPkgs);
        new RequestCSWrapper(mContext, rpc).execute();
    }

    private class RequestCSWrapper extends AsyncStringPostRequestWrapper {

        public RequestCSWrapper(Context context, IHttpPostHelper helper) {
            super(context, helper);
        }

        @Override
        protected void dataArrival(String result) {
            // A null reply and a reply whose errno stayed at -1 (missing, unparsable or of another
            // JSON type) are reported with the same 10002/20001 pair.
            if (result == null) {
                if (mListener != null) {
                    mListener.onAuthFailed(10002, 20001, null);
                }
            } else {
                AuthInfo info = parserData(result);
                if (info.errno != 0) {
                    if (mListener != null) {
                        if (info.errno == -1) {
                            mListener.onAuthFailed(10002, 20001, null);
                        } else {
                            // Any other nonzero errno is passed through with the server's errmsg
                            // under callback type 10000.
                            mListener.onAuthFailed(10000, info.errno, info.errmsg);
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.onAuthSuccess(info.mAppList);// 校验通过
                    }
                }
            }
        }

        @Override
        public void exceptionCaught(Exception e) {
            if (mListener != null) {
                // 20107 is used for exceptions that carry no code of their own, while an
                // HttpRequestException supplies its own code.
                int errorNo = 20107;
                if (e instanceof HttpRequestException) {
                    errorNo = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onAuthFailed(10001, errorNo, null);
            }
        }

        private AuthInfo parserData(String strReturn) {
            // Starting at errno -1 means a reply without a usable errno counts as a failure in
            // dataArrival.
            AuthInfo authInfo = new AuthInfo(-1);
            try {
                JSONObject jobj = new JSONObject(strReturn);
                if (jobj.has("errno")) {
                    Object value = jobj.get("errno");
                    if (value instanceof String)
                        try {
                            // Integer.decode also accepts a sign and hex or octal prefixes, so
                            // "0x10" gives 16, and an unparsable string leaves errno at -1.
                            authInfo.errno = Integer.decode((String)value);
                        } catch (NumberFormatException e) {

                        }
                    else if (value instanceof Integer)
                        authInfo.errno = (Integer)value;
                }
                if (jobj.has("errmsg"))
                    authInfo.errmsg = jobj.getString("errmsg");
                if (jobj.has("data")) {
                    authInfo.mAppList = parserJsonData(jobj.getJSONObject("data"));
                }
            } catch (JSONException e) {
            }
            // A JSONException stops parsing where it occurs and returns the fields set before it.
            // This happens when the text is not JSON or when data is not an object.
            return authInfo;
        }

        private List<CsAuthResult> parserJsonData(JSONObject data) {
            if (data == null)
                return null;
            List<CsAuthResult> appStatusList = new ArrayList<CsAuthResult>();
            // Each key of data whose value is a JSON object becomes one CsAuthResult, in the order
            // keys() yields them. Keys with other values are skipped, and an empty object gives an
            // empty list.
            Iterator<?> pkgsIt = data.keys();
            JSONObject app = null;
            if (pkgsIt != null) {
                while (pkgsIt.hasNext()) {
                    app = data.optJSONObject(pkgsIt.next().toString());
                    if (app != null) {
                        CsAuthResult appStatus = new CsAuthResult();
                        appStatus.from(app);
                        appStatusList.add(appStatus);
                    }
                }
            }
            return appStatusList;
        }
    }
}
