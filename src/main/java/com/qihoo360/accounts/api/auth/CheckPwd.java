/*
 * Sends an account name and an RSA-encrypted password to the CommonAccount.checkWeakPwd RPC and
 * reports the outcome to an ICheckPwdListener. check first requires a network connection. It then
 * encrypts the password with the public key held by UserCenterRsaManager and posts the request
 * asynchronously; the reply or exception becomes onSuccess or onError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.RSAUtil;

public class CheckPwd {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private final ICheckPwdListener mListener;
    private final UserCenterRsaManager mRsaManager;

    public CheckPwd(Context context, ClientAuthKey authKey, ICheckPwdListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;

        this.mListener = listener;
        this.mRsaManager = new UserCenterRsaManager();
    }

    public void check(String namePart, String pwd) {
        // Without a network the listener gets onError at once and no request is made.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        // The public key is initialised on every call, before it is read for encryption below.
        // Only the password is encrypted; the account is sent as given.
        mRsaManager.initPubKey(mContext);

        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.checkWeakPwd")
                .params("account", namePart)
                .params("pwd", RSAUtil.encryptByPublic(pwd, mRsaManager.getRsaPubKey()));

        AsyncStringPostRequestWrapper wrapper = new AsyncStringPostRequestWrapper(mContext, rpc) {

            @Override
            protected void dataArrival(String data) {
                GeneralInfo info = new GeneralInfo();
                // A reply GeneralInfo cannot parse gives 10002/20001, a parsed nonzero errno is
                // passed on with the server's message under 10000, and errno 0 means success.
                if (!info.from(data)) {
                    mListener.onError(10002, 20001, null);
                    return;
                }
                if (info.errno != 0) {
                    mListener.onError(10000, info.errno, info.errmsg);
                    return;
                }
                mListener.onSuccess();
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorNo = 20107;
                if (e instanceof HttpRequestException) {
                    errorNo = ((HttpRequestException) e).getErrorCode();
                }
                // Unlike the reply failures above, transport errors also pass the exception's own
                // message.
                mListener.onError(10001, errorNo, e.getMessage());
            }
        };

        wrapper.execute();
    }
}
