/*
 * Registers a user by e-mail address and password, with sc and uc passed through as given. Both
 * public methods go through send, which differs only in need_active and in what a success
 * delivers. Errors are mapped by the inherited RegisterRequest, so 5010 and 5011 behave as for
 * phone registration.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

/**
 * 邮箱注册 (CommonAccount.emailRegister). Registered at once the user is logged in; registered with
 * activation (need_active=1) the server mails an activation link and answers with the mailbox's
 * address (data.mail_url).
 */
public class EmailRegister {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IEmailRegisterListener mListener;

    public EmailRegister(Context context, ClientAuthKey authKey, IEmailRegisterListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void register(String email, String password, String sc, String uc) {
        send(email, password, sc, uc, false);
    }

    public void registerNeedActiveEmail(String email, String password, String sc, String uc) {
        send(email, password, sc, uc, true);
    }

    private void send(String email, String password, String sc, String uc, final boolean needActive) {
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            // Same offline result as phone registration: type 10002, code 20100, nothing sent.
            mListener.onRegError(10002, 20100, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.emailRegister")
                .params("email", email).params("password", MD5Util.getMD5code(password))
                .params("sc", sc).params("uc", uc).params("need_active", needActive ? "1" : "0");
        // The e-mail address becomes the account name when the registration logs the user in.
        new DownSmsRegister.RegisterRequest(mContext, rpc, mListener, email) {
            @Override
            void onUser(UserJsonInfo info) {
                if (needActive) {
                    // With activation the listener gets only the mail_url string, or "" when the
                    // reply carried no orgInfo.
                    mListener.onRegSuccess(info.orgInfo == null ? "" : info.orgInfo.optString("mail_url"));
                } else {
                    // Without activation the shared RegisterRequest builds the token info just as
                    // it does for phone registration.
                    super.onUser(info);
                }
            }
        }.execute();
    }
}
