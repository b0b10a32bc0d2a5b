/*
 * Offers the account's e-mail addresses as ways to verify, then runs two calls against the one
 * picked: sending a code and checking it. onCreate builds the ways and the Q/T cookie map from the
 * arguments. Picking a way sets mEmail, which both calls need, and onResume wires the send and
 * verify buttons. When a check passes, the server's new vt is added to the same arguments bundle
 * before that bundle goes to the bind-mobile page.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份验证 (qihoo_account_sec_ways), before a phone is bound to an account that has e-mails: a
 * code goes to the secure or login e-mail picked (CommonAccount.sendEmailCode) and is checked
 * (CommonAccount.checkEmailCode); the vt that proves it goes on to the bind-mobile page.
 */
public class SecWaysPresenter extends AbsBasePresenter<ISecWaysView> {
    private static final String KEY_MODEL = "qihoo_account_sec_ways_model";
    private static final String KEY_VT = "qihoo_account_sec_ways_vt";

    /**
     * Kept so that the bind-mobile page receives all of this page's arguments plus its vt.
     */
    private Bundle mArgs;
    private String mVt;
    /**
     * The address of the picked way; null until a pick, and request does nothing while it is null.
     */
    private String mEmail;
    /**
     * Cookies Q and T taken from the arguments and sent with each request.
     */
    private Map<String, String> mQT;

    /**
     * Holds only the model and vt; onCreate also reads Q and T from the same bundle, under
     * qihoo_account_q and qihoo_account_t.
     */
    public static Bundle generateArgsBundle(SecWaysModel model, String vt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MODEL, model);
        bundle.putString(KEY_VT, vt);
        return bundle;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgs = args;
        mVt = args.getString(KEY_VT);
        mQT = new HashMap<String, String>();
        mQT.put("Q", args.getString("qihoo_account_q"));
        mQT.put("T", args.getString("qihoo_account_t"));
        // The model must be present, because its fields are read without a check.
        SecWaysModel model = (SecWaysModel) args.getSerializable(KEY_MODEL);
        addWay(R.string.qihoo_accounts_sec_way_sec_email, model.mSecEmail);
        // The login e-mail is listed only when it differs from the secure one, so one address is
        // never offered twice; TextUtils.equals also counts two nulls as equal.
        if (!TextUtils.equals(model.mLoginEmail, model.mSecEmail)) {
            addWay(R.string.qihoo_accounts_sec_way_login_email, model.mLoginEmail);
        }
    }

    private void addWay(int title, final String email) {
        // An empty address adds no way, so an account with neither e-mail shows an empty list.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        mView.addSecWay(ResourceReadUtils.getString(mActivity, title), email, new UserActionCallback() {
            @Override
            public void call() {
                // The pick is remembered for the later send and check calls; picking another way
                // replaces it.
                mEmail = email;
                mView.showEmailCodeInput(email);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSendCodeListener(new UserActionCallback() {
            @Override
            public void call() {
                // A null code marks the call as a send; request's success branch tells the two
                // calls apart by it.
                request("CommonAccount.sendEmailCode", null);
            }
        });
        mView.setVerifyListener(new UserActionCallback() {
            @Override
            public void call() {
                String code = mView.getEmailCode();
                // The code is checked locally first; an invalid one makes no request.
                if (CaptchaCheckUtil.isEmailCodeValidate(mActivity, code)) {
                    request("CommonAccount.checkEmailCode", code);
                }
            }
        });
    }

    /**
     * Example: a send passes a null code and, on success, shows a toast and starts the 120s
     * countdown. A check passes the typed code and, on success, reads vt from the raw answer
     * (empty when it is absent, per optString) and opens bind-mobile.
     */
    private void request(final String method, String code) {
        if (mEmail == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mEmail);
        params.put("vt", mVt);
        // Put even when null, because the send call has no code; HashMap accepts null values.
        params.put("emailcode", code);
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                if (code == null) {
                    ToastManager.getInstance().showToast(mActivity,
                            ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
                    mView.showSendCodeCountDown120s();
                } else {
                    // The bundle is this page's own arguments, so the next page also gets the
                    // model, the first vt and Q/T.
                    mArgs.putString("qihoo_account_bind_mobile_vt", info.getOriginalData().optString("vt"));
                    showView("qihoo_account_bind_mobile", mArgs, true);
                }
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
                // Both calls report failure only as a toast; the page, mEmail included, stays as
                // it was.
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, errno, errmsg));
            }
        }).request(method, params, mQT);
    }
}
