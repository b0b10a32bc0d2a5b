/*
 * Drives the confirmation page in a fixed order. initData reads the token, account, listener and
 * bind callback from the extras, showUserNameStr fills in the user, and notifyQrcodeScanned checks
 * the token and account before the first server call. mToken and mAccount are shared by every
 * request, which sends the token as a parameter and the account's Q and T as cookies. Failures
 * from each call with a listener end in showError, which picks a state of the view by errno. A
 * login or phone binding started from those states comes back through onActivityResult, which
 * takes the returned account and sends the scan notice again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.QrcodeScanUtil;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms on the phone a login that a computer shows as a QR code. The extras hold the scanned
 * URL (KEY_QRCODE_URL, an address of the home page with target=qucmsec and the code's token) and
 * the logged-in account (qihoo_account_user_info); the app's listener and bind callback may come
 * along. The server is told the code was scanned (CommonAccount.qrcodeScanned); "confirm" logs the
 * computer in (qrcodeLogin) and the page's back button cancels it (qrcodeCancel); the device's back
 * key only closes the page. errnos: 1010 not logged in, 1360 expired, 1361 the account lacks a phone.
 */
public class QrcodeOkPresenter {
    public static final String KEY_QRCODE_URL = "qihoo_account_qrcode_url";
    /**
     * Request codes handed to the view when it opens the login or bind-phone page;
     * onActivityResult tells the two answers apart by them.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_BIND = 2;
    private static final int ERRNO_NOT_LOGIN = 1010;
    private static final int ERRNO_EXPIRED = 1360;
    private static final int ERRNO_LACK_PHONE = 1361;

    private final Activity mActivity;
    private IQrcodeOKView mView;
    /**
     * Set only when the scanned URL passes QrcodeScanUtil's check; otherwise notifyQrcodeScanned
     * shows the invalid-code page and cancelLogin skips the server call.
     */
    private String mToken;
    /**
     * Replaced by the account that a login or binding returns; null until then if the extras carry
     * none.
     */
    private QihooAccount mAccount;
    private IAccountListener mAccountListener;
    private BindMobileActionCallback mBindCallback;

    /**
     * Shared action of the invalid, expired and other-error states: it closes the page without
     * setting a result.
     */
    private final UserActionCallback mFinish = new UserActionCallback() {
        @Override
        public void call() {
            mActivity.finish();
        }
    };

    public QrcodeOkPresenter(Activity activity, IQrcodeOKView view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * The extras must not be null; the listener and bind callback are cast from Serializable, so a
     * value of another type under those keys throws ClassCastException.
     */
    public void initData(Bundle extras) {
        String url = extras.getString(KEY_QRCODE_URL);
        if (QrcodeScanUtil.isValidateQrcode(url)) {
            mToken = QrcodeScanUtil.parseParameters(url).get("token");
        }
        mAccount = extras.getParcelable(AppViewActivity.KEY_USER_INFO);
        mAccountListener = (IAccountListener) extras.getSerializable("qihoo_account_callback_listener");
        mBindCallback = (BindMobileActionCallback) extras.getSerializable("qihoo_account_bind_mobile_callback");
    }

    /** Only sets the user's name and avatar: the page's buttons may not exist yet. */
    public void showUserNameStr() {
        if (mAccount != null) {
            mView.showUserInfo(mAccount.getAccount(), mAccount);
        }
    }

    public void notifyQrcodeScanned() {
        // Checked before the account, so a bad code is reported even to a logged-out user, and
        // before any request, since request sends mToken as it is.
        if (TextUtils.isEmpty(mToken)) {
            mView.showOtherErrorPage(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_qrcode_invalid), mFinish);
            return;
        }
        // Without an account there are no Q/T cookies to send, so the user is offered the login
        // page first; its result returns through onActivityResult.
        if (mAccount == null) {
            showNotLogin();
            return;
        }
        mView.showLoading();
        request("CommonAccount.qrcodeScanned", new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // The page may be destroyed while the call runs; onDestroy nulls mView, so the
                // answer is dropped then.
                if (mView != null) {
                    mView.showOathView(mAccount.getAccount(), mAccount);
                }
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
                showError(type, errno, errmsg);
            }
        });
    }

    public void doQrcodeLogin() {
        mView.showLoading();
        request("CommonAccount.qrcodeLogin", new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // RESULT_OK with no data tells the caller the computer was logged in.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
                showError(type, errno, errmsg);
            }
        });
    }

    /** Tells the server the login is refused, and leaves. */
    public void cancelLogin() {
        // request needs both, the token as a parameter and the account for its cookies; without
        // them the page just closes.
        if (!TextUtils.isEmpty(mToken) && mAccount != null) {
            // With no listener, request supplies one that ignores the answer, because the page
            // finishes right after.
            request("CommonAccount.qrcodeCancel", null);
        }
        mActivity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data may be null when the opened page closes without a result, so the account is read
        // only when it is present.
        QihooAccount account = data == null ? null : (QihooAccount) data.getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        // A login counts only on RESULT_OK and a binding only on result code 2834; either way the
        // returned account must be present.
        if (account != null && ((requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK)
                || (requestCode == REQUEST_BIND && resultCode == 2834))) {
            // The new account replaces the old one, the header is redrawn and the scan notice is
            // sent again with the new cookies.
            mAccount = account;
            showUserNameStr();
            notifyQrcodeScanned();
        }
    }

    public void onDestroy() {
        mView = null;
    }

    private void showNotLogin() {
        mView.showNotLoginView(new UserActionCallback() {
            @Override
            public void call() {
                // REQUEST_LOGIN routes the login page's result back to onActivityResult.
                mView.toLoginPage(mAccountListener, REQUEST_LOGIN);
            }
        });
    }

    private void showError(int type, int errno, String errmsg) {
        if (mView == null) {
            return;
        }
        // Example: errno 1360 shows the expired state, whose button closes the page; 1361 shows
        // the server's errmsg with a way to bind a phone, coming back through REQUEST_BIND; any
        // other errno shows a message that ErrorMessageManager builds from type, errno and errmsg.
        if (errno == ERRNO_NOT_LOGIN) {
            showNotLogin();
        } else if (errno == ERRNO_EXPIRED) {
            mView.showQrcodeExpire(mFinish);
        } else if (errno == ERRNO_LACK_PHONE) {
            mView.showLackUserInfoView(errmsg, new UserActionCallback() {
                @Override
                public void call() {
                    // mAccount is read when the button is tapped, not when the state was shown.
                    mView.toBindPhonePage(mAccount, mBindCallback, REQUEST_BIND);
                }
            });
        } else {
            mView.showOtherErrorPage(ErrorMessageManager.getErrorMessage(mActivity, type, errno, errmsg), mFinish);
        }
    }

    private void request(String method, IQucRpcListener listener) {
        // mAccount must be set here, because both cookies are read from it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mToken);
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", mAccount.mQ);
        cookies.put("T", mAccount.mT);
        // A null listener is swapped for one that does nothing, so a call like qrcodeCancel still
        // passes a listener.
        new QucRpc(mActivity, ClientAuthKey.getInstance(), listener != null ? listener : new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
            }

            @Override
            public void onRpcError(int type, int errno, String errmsg, RpcResponseInfo info) {
            }
        }).request(method, params, cookies);
    }
}
