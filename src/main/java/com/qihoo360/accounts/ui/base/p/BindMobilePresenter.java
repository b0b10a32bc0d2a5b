/*
 * Runs a screen that binds a mobile number to an already signed-in account. It checks the number
 * with the server, sends an SMS code, can ask for an image captcha, then submits the bind and
 * refreshes the user's tokens. onCreate reads the callback, vt, Q/T pair, overseas flag and any
 * prefilled account from the bundle, and onResume wires the view's buttons. Sending runs
 * doCommandSendSmsCode, then checkPhoneNumber (bindMobileCheck), then sendSmsCode and mListener,
 * whose failures can start doCommandCaptcha. Binding runs doBindMobile (bindMobile), then
 * refreshUserInfo, then exitForBack. Pending flags block a second request while one is in flight;
 * the listeners or the loading dialogs' timeout listeners clear them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

public class BindMobilePresenter extends AbsBasePresenter<IBindMobileView> {
    private static final String TAG = "BindMobilePresenter";
    /**
     * SMS inbox observer registered after each successful send. It is replaced on the next send
     * and unregistered in onDestroy.
     */
    private DxInboxContentObserver mInboxContentObserver;
    /****
     * 发送验证码
     ***/
    private boolean mSendSmsCodePending = false;
    /**
     * Loading dialog shown while the number check and SMS send run. It is closed by their
     * callbacks or by mSendSmsCodeTimeOutListener.
     */
    private AccountCustomDialog mSendSmsCodeDialog;
    /**
     * 启动Captcha界面
     ***/
    private CaptchaData mCaptcha = null;
    /**
     * Guards doCommandCaptcha so only one captcha request runs at a time. Both captcha listener
     * paths clear it.
     */
    private boolean mCaptchaPending = false;
    /*** 下短信-登录**/
    private SendSmsCode mDownSmsLoginSendSmsCode;
    /**
     * vt returned by the last successful SMS send. While it is non-null, resends to the same
     * number pass it instead of a captcha. It is reset whenever a different number is checked or
     * sent.
     */
    private String mSendCodeVt = null;
    /**
     * Sent as force_bind. It becomes VALUE_FORCE_BIND_YES only when the user confirms the dialog
     * shown for STATUS_MOBILE_EXIST_CAN_UNBIND.
     */
    private int mForceBind = VALUE_FORCE_BIND_NO;
    private boolean mBindMobilePending = false;
    /**
     * Default validation pattern passed to isPhoneNumberValid: optional whitespace followed by
     * eleven digits. A country from the bundle or the country picker replaces it.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";
    /**
     * Full number (country code plus digits) from the last check. If the next send uses the same
     * number and that check passed, the bindMobileCheck call is skipped.
     */
    private String mOldMobile = "";

    private static final int VALUE_FORCE_BIND_NO = 0;
    private static final int VALUE_FORCE_BIND_YES = 1;

    /**
     * Values of the "status" field in the bindMobileCheck response, handled in checkPhoneNumber.
     */
    private static final int STATUS_MOBILE_UNREGISTER = 0;
    private static final int STATUS_MOBILE_EXIST_CANNOT_UNBIND = 1;
    private static final int STATUS_MOBILE_EXIST_CAN_UNBIND = 2;

    private Dialog mBindMobileErrorDialog;
    /**
     * True only after a check ended with a sendable result: an unregistered number, or a confirmed
     * force bind.
     */
    private boolean mIsCheckMobileSuccess = false;

    private AccountCustomDialog mBindMobileDialog;
    private String mPhone;
    private String mCountryCode;
    /**
     * vt taken from the launching bundle and sent with bindMobile. It is separate from
     * mSendCodeVt, which comes from the SMS send.
     */
    private String mBindMobileVt;
    /**
     * Stays null unless the bundle carries both a non-empty Q and a non-empty T. It is passed to
     * every QucRpc request here.
     */
    private HashMap<String, String> mQT;
    /**
     * Optional hook told of a successful bind before the screen exits.
     */
    private BindMobileActionCallback mBindCallback;
    /**
     * When false, onActivityResult ignores the country chosen in the picker.
     */
    private boolean mSupportOversea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is dereferenced here, outside the try below, so it must be non-null.
        // The stored callback must also be a BindMobileActionCallback, or the cast throws.
        mBindCallback = (BindMobileActionCallback)savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        mBindMobileVt = savedInstanceState.getString("qihoo_account_bind_mobile_vt");

        final String q = savedInstanceState.getString("qihoo_account_q");
        final String t = savedInstanceState.getString("qihoo_account_t");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }
        /* 是否支持国际化注册 */
        mSupportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);
        // Anything thrown while prefilling, including from the automatic send, is caught and
        // ignored, and the screen keeps its defaults.
        try {
            String account = savedInstanceState.getString("_quc_subpage_auto_login_account");
            Country country = savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");

            /*** 创建Presenter的时候，就填充上来源界面带过来的账号，国家码**/
            if (!TextUtils.isEmpty(account)) {
                mView.setPhoneNumber(account);
            }
            if (country != null) {
                // Both the pattern and the code come from the source screen's country, so
                // validation and the number prefix match that choice.
                mCountryPattern = country.getPattern();
                mCountryCode = country.getCountryCode();
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            }
            /* 自动登录且携带了账号时，自动发送验证码*/
            if (autoLogin && !TextUtils.isEmpty(account)) {
                // The automatic send goes through the same validation and pending checks as a tap
                // on the send button.
                doCommandSendSmsCode();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on every resume, each replacing the one set before.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setBindMobileListener(new UserActionCallback() {
            @Override
            public void call() {
                doBindMobile();
            }
        });
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code must match the check in onActivityResult, or the chosen country
                // is never applied.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });

    }

    /******* 发送短信 ****/
    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the checks below then return early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSendSmsCodePending) {
            return;
        }
        String phoneNum = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNum, mCountryPattern)) {
            return;
        }

        // The captcha answer is read only once a captcha has been fetched. Before that, sends
        // carry no answer.
        String captchaAnswer = "";
        if (mCaptcha != null) {
            captchaAnswer = mView.getCaptcha();
        }

        // 如果要求Captcha，则Captcha必须不为空
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captchaAnswer)) {
            return;
        }

        // Set only after all input checks pass, so rejected input never locks the send button.
        mSendSmsCodePending = true;

        // If no callback arrives, the timeout listener clears the pending flag and dismisses the
        // dialog.
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5,
                mSendSmsCodeTimeOutListener);
        // Prefixes the country code shown in the view. For example, "+86" and "13900001111" become
        // "+8613900001111".
        phoneNum = mView.getCountryCode() + phoneNum;
        checkPhoneNumber(phoneNum);
    }

    private void checkPhoneNumber(final String mobile) {
        // Same full number and an earlier passing check: go straight to sending. mForceBind keeps
        // the value chosen in that check.
        if (mobile.equals(mOldMobile) && mIsCheckMobileSuccess) {
            sendSmsCode(mobile);
            return;
        }

        // New number: reset vt, force-bind choice and check result, so state from another number
        // is never carried over.
        mOldMobile = mobile;
        mSendCodeVt = null;
        mForceBind = VALUE_FORCE_BIND_NO;
        mIsCheckMobileSuccess = false;
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                // The flag is cleared and the dialog closed before the status is read, so every
                // outcome leaves the send button usable again.
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                int status = responseInfo.getJsonObject().optInt("status");
                switch (status) {
                    // The number is bound elsewhere but may be moved. A countdown dialog asks the
                    // user, and only OK forces the bind and sends the code.
                    case STATUS_MOBILE_EXIST_CAN_UNBIND:
                        /* 手机存在，可操作强制绑定 */
                        mBindMobileErrorDialog = ErrorDialogManager.getInstance().showCountDownErrorDialog(mActivity,
                                new ErrorDialogManager.ErrorDialogOnClickListener() {

                                    @Override
                                    public void onClick(Dialog dlg, int which) {
                                        // Close or cancel keeps force bind off and the check
                                        // unpassed, so the next tap runs the check again.
                                        if (which == R.id.qihoo_accounts_dialog_close || which == R.id.qihoo_accounts_dialog_cancel) {
                                            mForceBind = VALUE_FORCE_BIND_NO;
                                            mIsCheckMobileSuccess = false;
                                            dlg.dismiss();

                                        } else if (which == R.id.qihoo_accounts_dialog_ok) {
                                            mForceBind = VALUE_FORCE_BIND_YES;
                                            mIsCheckMobileSuccess = true;
                                            dlg.dismiss();
                                            sendSmsCode(mobile);
                                        }
                                    }
                                }, 11);
                        break;
                    // The number is bound and cannot be moved: show a toast and send nothing.
                    case STATUS_MOBILE_EXIST_CANNOT_UNBIND:
                        /* 手机存在，不操作强制绑定 */
                        mIsCheckMobileSuccess = false;
                        ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity,
                                R.string.qihoo_accounts_toast_cannot_unbind));
                        break;

                    // The number is free: mark the check passed and send the code at once.
                    case STATUS_MOBILE_UNREGISTER:
                        /*手机未存在，直接绑定吧*/
                        mIsCheckMobileSuccess = true;
                        sendSmsCode(mobile);
                        break;

                    // Any other status is treated as bad data. mIsCheckMobileSuccess stays false,
                    // so the next tap checks again.
                    default:
                        ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity,
                                R.string.qihoo_accounts_dialog_error_bad_data));
                        break;
                }
            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo responseInfo) {
                // mIsCheckMobileSuccess was reset before the request, so after an RPC error a
                // retry runs the check again.
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMsg));

            }
        }).request("CommonAccount.bindMobileCheck", new HashMap<String, String>() {
            {
                put("mobile", mobile);
            }
        }, mQT);

    }

    private void sendSmsCode(final String phoneNum) {

        // The captcha id (sc) is attached only when a captcha exists and the user typed an answer;
        // otherwise both are sent empty.
        String captchaAnswer = "";
        if (mCaptcha != null) {
            captchaAnswer = mView.getCaptcha();
        }

        String sc = "";
        if (mCaptcha != null && !TextUtils.isEmpty(captchaAnswer)) {
            sc = mCaptcha.sc;
        }

        // 下短信--登录--
        if (mDownSmsLoginSendSmsCode == null) {
            // Built once and reused for every send, with mListener as its listener for all
            // results.
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0").listener(mListener)
                    .smsScene("5").build();
        }
        // A different number than the last one drops the stored vt, so the first send to a new
        // number uses the captcha path.
        if (!phoneNum.equalsIgnoreCase(mOldMobile)) {
            mOldMobile = phoneNum;
            mSendCodeVt = null;
        }
        // A vt from an earlier success to this number stands in for the captcha on resends.
        if (mSendCodeVt != null) {
            mDownSmsLoginSendSmsCode.send(phoneNum, mSendCodeVt);
        } else {
            mDownSmsLoginSendSmsCode.send(phoneNum, sc, captchaAnswer);
        }

    }

    /**
     * 下短信监听器
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            // On success the vt is stored for resends, and the captcha is dropped so later sends
            // and binds stop asking for it.
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(
                    mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            //保存  VT
            mSendCodeVt = result.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int errorType, int errorCode, String errorMsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Errors that are not network errors fetch a captcha. Network errors only show a
            // toast.
            if (!ErrorMessageManager.isNetErrorCode(errorCode)) {
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMsg));

        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();

        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /***
     * 开启下短信倒计时，自动填入验证码
     ***/
    private void startSmsCountDownAndFill() {
        // The previous observer is removed first, so repeated sends never leave several observers
        // filling the code field.
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {
            @Override
            public void fillSmsCode(String token) {
                mView.fillSmsCodeET(token);
            }
        });
        // The view starts its resend countdown after the observer is registered.
        mView.showSendSmsCountDown120s();

    }

    /** 获取Captcha **/
    private final void doCommandCaptcha() {
        // A request already in flight makes this a no-op. The success and error listeners both
        // clear the flag.
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        Captcha captchaRequest = new Captcha(mActivity, ClientAuthKey.getInstance(),
                mCaptchaListener);
        captchaRequest.getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captchaData) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaData);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mCaptchaPending = false;
            handleCaptchaError(errorCode);
        }
    };

    private final void handleCaptchaSuccess(CaptchaData captchaData) {
        // mCaptcha is set before decoding. If the image fails to decode, it is dropped again, so
        // later sends and binds ask for no captcha that isn't shown.
        mCaptcha = captchaData;

        // captchaData.bytes holds the encoded image data handed to BitmapFactory below.
        byte[] data = captchaData.bytes;

        try {
            // 强制定义为大图
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Full-colour, unscaled decoding, marked as high density so it is drawn at that
            // density's scale.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            // decodeByteArray returns null for data it cannot decode. setDensity then throws, and
            // the catch below takes over.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view's refresh action asks for a fresh captcha through the same pending guard.
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            mCaptcha = null;
        }
    }

    /**
     * mCaptcha is left as it was, so an earlier captcha is still required after a failed refresh.
     */
    private final void handleCaptchaError(int errorCode) {
        // 最简单的错误处理
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002,
                        errorCode, ""));

    }

    /*** 关闭发送验证码对话框**/
    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    private void doBindMobile() {
        // The keyboard is hidden before the pending check, as on the send path.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mBindMobilePending) {
            return;
        }
        // Country code and number are read again at submit time, so the bind uses what the fields
        // hold now, not what was checked.
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();

        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern)) {
            return;
        }

        // The captcha is checked only when the view shows it and one was fetched; otherwise only
        // the number and SMS code are validated.
        if (mView.isCaptchaVisiable()) {
            String captchaAnswer = "";
            if (mCaptcha != null) {
                captchaAnswer = mView.getCaptcha();
            }
            // 如果要求Captcha，则Captcha必须不为空
            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captchaAnswer)) {
                return;
            }
        }

        final String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }

        // Set only after validation passes. The error path, the refresh callbacks and the timeout
        // listener clear it.
        mBindMobilePending = true;
        mBindMobileDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 11,
                mBindMobileTimeOutListener);
        // Same concatenation as the send path, e.g. "+86" + "13900001111".
        final String mobile = mCountryCode + mPhone;
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                // The Q and T cookies from the bind response are passed on to the token refresh.
                // The casts expect String values.
                refreshUserInfo(mobile, (String) responseInfo.getCookies().get("Q"),
                        (String) responseInfo.getCookies().get("T"));
            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo responseInfo) {
                // The dialog and pending flag are cleared here only on error. On success they stay
                // until refreshUserInfo reports back.
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            }
        }).request("CommonAccount.bindMobile", new HashMap<String, String>() {
            {
                put("mobile", mobile);
                put("smscode", smsCode);
                // "0" or "1", depending on the user's choice in the force-bind dialog.
                put("force_bind", String.valueOf(mForceBind));
                // vt comes from the launching bundle and is null if the bundle had none.
                put("vt", mBindMobileVt);
            }
        }, mQT);
    }

    /**
     * Clears the pending flag and closes the dialog. Nothing here cancels the request, so a late
     * callback still runs its own handling.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    /**
     * Same as the send timeout, but for the bind request.
     */
    private final AccountCustomDialog.ITimeoutListener mBindMobileTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mBindMobilePending = false;
            dialog.dismiss();
        }
    };

    private void closeBindMobileDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mBindMobileDialog);
    }

    private void refreshUserInfo(final String mobile, String q, String t) {
        // Ends the bind flow. Every callback except the one-argument onInvalidQT clears the
        // pending flag and closes the bind dialog.
        new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {

            @Override
            public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
                // Success: tell the optional callback first, then return the account to the caller
                // through exitForBack.
                mBindMobilePending = false;
                closeBindMobileDialog();
                if (mBindCallback != null) {
                    mBindCallback.bindMobileSuccess(mActivity, userTokenInfo);
                }
                // The result reuses the activity's own intent with the account info added. 2834 is
                // the value passed to exitForBack.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("qihoo_account_user_info", userTokenInfo.toQihooAccount());
                intent.putExtras(bundle);
                mActivity.exitForBack(2834, intent);
            }

            @Override
            public void onRefreshError(int errorType, int errorCode, String detail) {
                // A refresh failure keeps the user on this screen with an error toast.
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, detail));
            }

            @Override
            public void onInvalidQT(String detail) {

            }

            @Override
            public void onInvalidQT(int type, int code, String errMsg) {
                mBindMobilePending = false;
                closeBindMobileDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, code, errMsg));
            }
        }).refresh(mobile, q, t);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the country picker is handled. A cancelled pick changes
        // nothing.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            // 国际注册
            if (mSupportOversea) {
                // Updates the displayed country and the validation pattern. The code used at bind
                // time is read back from the view.
                Country country = data.getParcelableExtra("data");
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                mCountryPattern = country.getPattern();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs still showing are closed, so none outlives the activity.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mBindMobileDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mBindMobileErrorDialog);

        // The SMS observer and the shared countdown timer are released before the base class tears
        // down.
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }

}
