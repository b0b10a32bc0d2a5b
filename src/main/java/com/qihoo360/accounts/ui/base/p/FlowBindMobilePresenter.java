/*
 * Looks up the security ways of a logged-in account and routes the bind-mobile flow from the
 * result. onCreate reads the callback and the Q/T pair from the bundle, and onResume starts
 * accountBindMobile through mFirstRun. The RPC response is parsed into SecWaysResponseInfo, and
 * after a short delay the flow branches three ways. If a security mobile exists, the user info is
 * refreshed and the activity exits with the account. Otherwise it opens the bind-mobile view or
 * the security-ways view. mLoadingDialog is shared by every path and is closed on each callback
 * and in onDestroy.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ILoadingEmptyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowBindMobilePresenter extends AbsBasePresenter<ILoadingEmptyView> {

    /**
     * Holds the same bundle given to onCreate; it is forwarded, and on the sec-ways branch
     * extended, as the arguments of the next view.
     */
    private Bundle mArgBundle;
    private BindMobileActionCallback mBindCallback;
    private String mQ;
    private String mT;


    private AccountCustomDialog mLoadingDialog;

    private FirstRun mFirstRun = new FirstRun();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArgBundle = savedInstanceState;
        mBindCallback = (BindMobileActionCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        mQ = savedInstanceState.getString("qihoo_account_q");
        mT = savedInstanceState.getString("qihoo_account_t");

        // mQT is built only when both Q and T are non-empty. Otherwise it stays null, and
        // accountBindMobile shows the not-logged-in toast and exits.
        if (!TextUtils.isEmpty(mQ) && !TextUtils.isEmpty(mT)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", mQ);
            mQT.put("T", mT);
        }

    }

    /**
     * Uses the same keys that onCreate reads back. The callback is stored as a Serializable, so
     * any implementation passed here must be serializable.
     */
    public static Bundle generateArgsBundle(BindMobileActionCallback
                                                    bindMobileActionCallback, String q, String t) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("qihoo_account_bind_mobile_callback", bindMobileActionCallback);
        bundle.putString("qihoo_account_q", q);
        bundle.putString("qihoo_account_t", t);
        return bundle;
    }


    private HashMap<String, String> mQT;

    @Override
    public void onResume() {
        super.onResume();

        mFirstRun.doFirst(new FirstRun.Action() {

            @Override
            public void execute() {
                accountBindMobile(mQT);


            }
        });
    }


    private void accountBindMobile(HashMap<String, String> qt) {

        // A null or empty map means there are no credentials to send, so the flow ends at once
        // without showing the loading dialog.
        if (qt == null || qt.isEmpty()) {
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_not_login));
            mActivity.exitForBack(2835, null);
            return;
        }

        String actionName = "AccountToken.getSecWays";

        // The dialog is kept in a field so that the success branches, the error callback, the
        // refresh callbacks and onDestroy can each close it.
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                11, new AccountCustomDialog.ITimeoutListener() {
                    @Override
                    public void onTimeout(Dialog dialog) {
                        //超时后隐藏对话框
                        dialog.dismiss();
                    }
                });
        IQucRpcListener listener = new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                final SecWaysModel secWaysModel = ((SecWaysResponseInfo) info).secWaysModel;

                Handler handler = new Handler();
                // Runs on a Handler tied to the current thread's looper after a 300 ms delay;
                // secWaysModel is null if the response had no "secways" object, which leads to the
                // bind-mobile view as an account without security ways does.
                handler.postDelayed(new Runnable() {
                    public void run() {

                        // 有密保手机时直接刷新用户信息；否则按有无密保邮箱跳转绑定手机或密保验证界面

                        if (secWaysModel != null && secWaysModel.mSecMobile != null && !TextUtils.isEmpty(secWaysModel.mSecMobile.mNumber)) {  //如果密保手机存在

                            // The zone is prefixed to the number with no separator; for example,
                            // zone "+1" and number "5550100" give "+15550100". The loading dialog
                            // stays open until a refresh callback closes it.
                            String mobile = secWaysModel.mSecMobile.mZone + secWaysModel.mSecMobile.mNumber;
                            refreshUserInfo(mobile, mQ, mT);
                        } else if (secWaysModel == null || TextUtils.isEmpty(secWaysModel.mLoginEmail) && TextUtils.isEmpty(secWaysModel.mSecEmail)) {
                            //跳转到绑定手机界面
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                            showView("qihoo_account_bind_mobile", mArgBundle, true);


                        } else {
                            Bundle argBundle = SecWaysPresenter.generateArgsBundle(secWaysModel, ((SecWaysResponseInfo) info).vt);
                            // Merges the sec-ways arguments into the bundle that already carries
                            // the callback and Q/T, so the sec-ways view receives all of them.
                            mArgBundle.putAll(argBundle);
                            CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                            showView("qihoo_account_sec_ways", mArgBundle, true);
                        }

                    }
                }, 300);


            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errMsg,
                                   RpcResponseInfo resInfo) {

                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode,
                                errMsg));

                // An RPC failure ends the flow with the same exit code as the not-logged-in case.
                mActivity.exitForBack(2835, null);
            }

        };

        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), listener);
        // The cast to SecWaysResponseInfo in onRpcSuccess relies on this parser always creating
        // that type.
        qucRpc.request(actionName, null, qt, null, new QucRpc.RpcParserListener() {
            public RpcResponseInfo parser(String va) {
                RpcResponseInfo info = new SecWaysResponseInfo();
                info.from(va);

                return info;
            }
        });
    }

    /**
     * optString yields an empty string for a missing email key. If "secMobile" exists but lacks
     * "zone" or "number", getString throws. The catch then keeps the emails already read, and
     * mSecMobile is never assigned.
     */
    private SecWaysModel parseSecWaysJsonObject(JSONObject jo) {

        if (jo == null) {
            return null;
        }
        SecWaysModel secWaysModel = new SecWaysModel();
        try {
            secWaysModel.mSecEmail = jo.optString("secEmail");
            secWaysModel.mLoginEmail = jo.optString("loginEmail");
            SecWaysModel.SecMobile secMobile = null;
            JSONObject object = jo.optJSONObject("secMobile");
            if (object != null) {
                secMobile = new SecWaysModel.SecMobile();
                secMobile.mZone = object.getString("zone");
                secMobile.mNumber = object.getString("number");
            }
            secWaysModel.mSecMobile = secMobile;
        } catch (JSONException e) {
        }
        return secWaysModel;

    }

    @Override
    public void onDestroy() {

        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);

        super.onDestroy();
    }

    /**
     * On success, the callback is notified first. The account is then attached to the activity's
     * own intent and returned with exit code 2834. The error paths only close the dialog and show
     * a toast, so the screen stays open.
     */
    private void refreshUserInfo(String u, String q, String t) {

        IRefreshListener listener = new IRefreshListener() {

            public void onRefreshError(int errorType, int errorCode, String errMsg) {

                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode,
                                errMsg));
            }

            @Override
            public void onRefreshSuccess(UserTokenInfo info) {

                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                if (mBindCallback != null) {

                    mBindCallback.bindMobileSuccess(mActivity, info);
                }

                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                // The account goes into a fresh bundle that putExtras merges into the existing
                // intent extras.
                bundle.putParcelable("qihoo_account_user_info", info.toQihooAccount());
                intent.putExtras(bundle);

                mActivity.exitForBack(2834, intent);

            }

            public void onInvalidQT(int errorType, int errorCode, String errMsg) {

                CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode,
                                errMsg));

            }

            @Override
            public void onInvalidQT(String errMsg) {

            }

        };

        RefreshUser refreshUser = new RefreshUser(mActivity, ClientAuthKey.getInstance(), listener);
        refreshUser.refresh(u, q, t);
    }

    /**
     * Declared as an inner class so that from can call the presenter's parseSecWaysJsonObject. A
     * missing "secways" object gives a null model, and a missing "vt" gives an empty string.
     */
    class SecWaysResponseInfo extends RpcResponseInfo {

        SecWaysModel secWaysModel;
        String        vt;

        @Override
        public void from(JSONObject jo) {

            super.from(jo);
            secWaysModel = parseSecWaysJsonObject(jo.optJSONObject("secways"));
            vt = jo.optString("vt");
        }
    }
}
