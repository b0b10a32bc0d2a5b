/*
 * Drives the phone-based password reset screen: it validates the phone number, optional image
 * captcha, SMS code and new password from the view, then calls the account service in two chains.
 * Sending a code first checks the account over RPC and, on success, requests an SMS; an SMS
 * failure or captcha demand fetches and shows a captcha image, while a successful send stores a
 * token reused for later sends to the same number. Resetting first checks the new password, then
 * submits the account, SMS code and hashed password, and turns the returned user data into a
 * login. Pending flags, cleared by the callbacks and by dialog timeouts, drop repeat taps while a
 * chain is running.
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
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdPresenter extends AbsBasePresenter<IFindPwdView> {

    private static final String TAG = "FindPwdPresenter";

    /**
     * Request code for the other-ways web page; onActivityResult ignores that page's result when
     * resultCode is 1.
     */
    private final int REQUEST_FIND_PWD = 241;

    /**
     * Optional external login callback taken from the arguments; when it is null the activity
     * handles login success itself.
     */
    private IAccountListener mAccountListener;

    private String mPhone;

    /**
     * Sent as autoLogin in the reset request and never changed in this class.
     */
    private String mAutoLogin = "1";

    private String mHeadType;

    private String mUserInfoFields;

    private Bundle mArgsBundle;

    /**
     * Key of the user object in the reset response, used both when sending the request and when
     * parsing the result.
     */
    private String mResDataKey = "user";

    /**
     * Set only by a country-select result and saved with the phone on success, so it stays null if
     * no country was picked.
     */
    private Country mCountry;
    private boolean mSupportOversea;

    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";
    private String mDefaultAccounts;

    //下行短信
    private SendSmsCode mDownSmsLoginSendSmsCode;

    //发送短信验证码
    private boolean mSendSmsCodePending = false;

    /**
     * Captcha currently shown; while non-null the typed captcha is validated and its sc goes with
     * the next SMS request. Cleared after a successful send or when the image cannot be decoded.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    private boolean mResetPwdPending = false;
    /**
     * Token from the last successful SMS send; mOldMobile holds the number it belongs to, and
     * sendSmsCode reuses it instead of a captcha while that number is unchanged.
     */
    private String mVt = null;
    private String mOldMobile = "";
    /**
     * Default check of optional leading whitespace followed by exactly eleven digits; replaced by
     * the selected country's pattern in onActivityResult.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";

    private PhoneLastLoginSaver mPhoneLastLoginSaver;

    private AccountCustomDialog mSendSmsCodeDialog;

    private AccountCustomDialog mSavingPwdDialog;

    private AccountCustomDialog mRefreshUserInfoDialog;

    /**
     * Observer that reads incoming SMS to auto-fill the code field; replaced on each successful
     * send.
     */
    private DxInboxContentObserver mInboxContentObserver;
    /**
     * Snapshot of the country code taken when reset is tapped, so the request uses the code that
     * was shown at that moment.
     */
    private String mCountryCode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The argument bundle is kept and later also reused, with title and url added, as the
        // arguments of the web view page.
        mArgsBundle = bundle;

        // A listener that is absent or of the wrong type falls back to null instead of failing
        // onCreate.
        try {
            mAccountListener = (IAccountListener) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mDefaultAccounts = mArgsBundle.getString(KEY_DEFAULT_PHONE_NUMBER);

        mHeadType = mArgsBundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s"; // 默认为小头像
        }

        mUserInfoFields = mArgsBundle.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);

        mSupportOversea = bundle.getBoolean("support_oversea_type", false);
        // The country selector is shown only when overseas numbers are supported.
        mView.showCountrySelectView(mSupportOversea);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Wires the view's buttons to presenter commands each time the screen resumes.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setResetPasswordListener(new UserActionCallback() {
            @Override
            public void call() {
                doSavePwd();
            }
        });

        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });

        mView.setOtherWaysAction(new UserActionCallback() {
            @Override
            public void call() {
                toOtherWaysPage();
            }
        });
    }

    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);

        // 已经请求了，不要重复
        if (mSendSmsCodePending) return;

        String phoneNumber = mView.getPhoneNumber();

        // 手机号校验
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountryPattern)) return;

        // A captcha is read only after one has been fetched and shown.
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";

        if (mCaptcha != null) {
            // 验证码校验
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) return;
        }

        // The flag is raised before the dialog so taps during the check are dropped; the dialog's
        // timeout listener clears it so the user can retry.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5,
                mSendSmsCodeTimeOutListener);

        // The account is the country code prepended to the number, e.g. "+86" and "13800000000"
        // give "+8613800000000".
        checkPhoneNumber(mView.getCountryCode() + phoneNumber);
    }

    /**
     * 查询手机账号或用户
     *
     * @param mobile
     */
    private final void checkPhoneNumber(final String mobile) {
        // Success goes straight on to sendSmsCode with the same string, so the dialog and pending
        // flag stay up until the SMS callbacks run.
        QucRpc qr = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
                sendSmsCode(mobile);
            }

            @Override
            public void onRpcError(int requestCode, int errCode, String errMessage, RpcResponseInfo responseInfo) {
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                // For this error code the custom parser below supplies an errdetail title and jump
                // target, which open a web view page instead of a toast.
                if (errCode == 1040503){
                    CheckAccountResponseInfo info = (CheckAccountResponseInfo) responseInfo;
                    mArgsBundle.putString("title", info.mErrorDetail.title);
                    mArgsBundle.putString("url", info.mErrorDetail.jumpTo);
                    showView("qihoo_account_web_view", mArgsBundle);
                }else{
                    handleSendSmsCodeError(requestCode, errCode, errMessage);
                }
            }
        });

        // Anonymous HashMap with one entry; trim drops surrounding whitespace from the account.
        Map<String, String> checkAccountParams = new HashMap<String, String>() {{
                put("account", mobile.trim());
            }};

        // The parser listener makes the response a CheckAccountResponseInfo so onRpcError can read
        // its error detail.
        qr.request("UserIntf.checkAccount", checkAccountParams, null, null,
                new QucRpc.RpcParserListener() {
                    @Override
                    public RpcResponseInfo parser(String dataJson) {
                        CheckAccountResponseInfo checkAResponseInfo = new CheckAccountResponseInfo();
                        checkAResponseInfo.from(dataJson);
                        return checkAResponseInfo;
                    }
                });
    }

    private final void sendSmsCode(final String mobile) {
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";
        // sc is sent only when a captcha exists and something was typed for it; otherwise both
        // captcha and sc are empty strings.
        String sc = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.sc : "";
        if (mCaptcha != null) {
            // 验证码校验
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) return;
        }

        // Built once and reused for every send, always reporting to mListener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .smsScene("1")
                    .condition("1")
                    .listener(mListener)
                    .build();
        }

        // A changed number discards the token, e.g. a send to A stores a vt; editing to B sets
        // mOldMobile to B and mVt to null, so the captcha path is used.
        if (!mobile.equals(mOldMobile)) {
            mOldMobile = mobile;
            mVt = null;
        }

        // 调用发送短信验证码接口
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(mobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(mobile, sc, captcha);
        }
    }

    private void handleSendSmsCodeError(int requestCode, int errCode, String errMessage) {
        // These two codes are replaced by the localized valid-phone text; other codes keep the
        // server message before ErrorMessageManager formats it.
        String message = errCode == 1660 || errCode == 1105
                ? ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone) : errMessage;
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage
                (mActivity, requestCode, errCode, message));
    }

    /**
     * Each callback clears the pending flag and closes the sending dialog before anything else, so
     * a new send can start.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Storing vt and dropping the captcha makes the next send to this number use the token
            // path.
            mVt = info.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int requestCode, int errCode, String errMessage) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();

            // Non-network failures fetch a fresh captcha before the next attempt; network failures
            // only show the message.
            if (!ErrorMessageManager.isNetErrorCode(errCode)) {
                doCommandCaptcha();
            }

            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage
                    (mActivity, requestCode, errCode, errMessage));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity,
                    R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Only dismisses the dialog and clears the flag; the request already in flight is left alone
     * and its callback can still arrive.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    private void startSmsCountDownAndFill() {
        // The previous observer is removed first so repeated sends do not leave several observers
        // filling the field.
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);

        mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity,
                new DxInboxContentObserver.OnFillSmsCodeListener() {
                    @Override
                    public void fillSmsCode(String smsCode) {
                        mView.fillSmsCodeET(smsCode);
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    private final void doCommandCaptcha() {
        // 已经请求了，不要重复
        if (mCaptchaPending) return;
        mCaptchaPending = true;

        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }

        @Override
        public void onCaptchaError(int errCode) {
            mCaptchaPending = false;
            handleCaptchaError(errCode);
        }
    };

    private final void handleCaptchaSuccess(CaptchaData captchaData) {
        // Stored before decoding; the catch below undoes this if the bytes cannot be shown.
        mCaptcha = captchaData;

        final byte[] bytes = captchaData.bytes;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            //设置缩放比例
            opt.inSampleSize = 1;

            // decodeByteArray returns null for undecodable bytes, so setDensity then throws and
            // the catch clears mCaptcha.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
            
            // Tagging the bitmap with high density makes it scale relative to that density when
            // drawn.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

            // Tapping the image fetches a new captcha through the same guarded path.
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

    private final void handleCaptchaError(int errCode) {
        // Uses a fixed request code and an empty message, so ErrorMessageManager builds the text
        // from errCode.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, errCode, ""));
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Timeout for the reset dialog: dismisses it and clears mResetPwdPending so reset can be
     * tapped again.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mResetPwdPending = false;
        }
    };

    private final void doSavePwd() {
        KeyboardUtil.hideSoftInput(mActivity);

        // Guards against a view that is already detached when the tap arrives.
        if (mView == null) {
            return;
        }

        // 已经请求了，不要重复
        if (mResetPwdPending) return;

        mCountryCode = mView.getCountryCode();

        mPhone = mView.getPhoneNumber();

        // 手机号校验
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern)) return;

        String captcha;

        // The captcha is checked only when the view shows it and a captcha is held.
        if (mView.isCaptchaVisiable()) {
            captcha = mCaptcha != null ? mView.getCaptcha() : "";

            if (mCaptcha != null) {
                // 验证码校验
                if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) return;
            }
        }

        // 短信验证码校验
        final String smsCode = mView.getSmsCode();

        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) return;

        final String password = mView.getNewPassword();

        // 密码校验
        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) return;

        // From here the flag and dialog stay up through the password check and reset request, and
        // are cleared only by their callbacks or the timeout.
        mResetPwdPending = true;
        mSavingPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5,
                mDialogTimeoutListener);

        // 检查密码是否合法
        new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
            @Override
            public void onSuccess() {
                // Only a password accepted by the server-side check goes on to the reset request,
                // with the values validated above.
                findPwdRequest(password, smsCode);
            }

            @Override
            public void onError(int requestCode, int errCode, String errMessage) {
                mResetPwdPending = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage
                        (mActivity, requestCode, errCode, errMessage));
            }
        }).check(mPhone, password);
    }

    private void findPwdRequest(final String password, final String smsCode) {
        QucRpc qr = new QucRpc(mActivity, ClientAuthKey.getInstance(), mFindPwdListener);

        // The account is country code plus phone, and the new password is sent as its MD5 hash
        // rather than as typed.
        Map<String, String> findPwdParams = new HashMap<String, String>() {{
                // 手机就是account
                put("account", mCountryCode + mPhone);
                put("smscode", smsCode);
                put("newpwd", MD5Util.getMD5code(password));
                put("autoLogin", mAutoLogin);
                put("head_type", mHeadType);
                put("fields", mUserInfoFields);
            }};

        // Passing mResDataKey ties the response's user data to the key that handleFindPwdResult
        // parses.
        qr.request("CommonAccount.findAccountPwd", findPwdParams, null, null, null, mResDataKey);
    }

    private final IQucRpcListener mFindPwdListener = new IQucRpcListener() {

        @Override
        public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdSuccess(rpcResponseInfo);
        }

        @Override
        public void onRpcError(int requestCode, int errCode, String errMessage, RpcResponseInfo responseInfo) {
            mResetPwdPending = false;
            closeLoadingDialog();
            handleSavePwdError(requestCode, errCode, errMessage);
        }
    };

    private final void handleSavePwdSuccess(RpcResponseInfo rpcResponseInfo) {
        // The token is built for mPhone without the country code.
        UserTokenInfo userTokenInfo = handleFindPwdResult(mPhone, rpcResponseInfo);
        onSuccess(userTokenInfo);
    }

    private void onSuccess(UserTokenInfo userTokenInfo) {
        // Null means handleFindPwdResult already went back a view, so no login is recorded.
        if (userTokenInfo == null) return;

        // A "+86" country code is saved as one last-login platform and any other code as the
        // phone-password platform.
        if (mView.getCountryCode().equals("+86")) {
            new LastLoginPlatformSaver(mActivity).saveData("default_360");
        } else {
            new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
        }

        if (mPhoneLastLoginSaver != null) {
            mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), mCountry));
        }

        // An external listener that returns true takes over; otherwise the activity finishes the
        // login.
        if (mAccountListener != null && mAccountListener.handleLoginSuccess(mActivity, userTokenInfo)) return;

        mActivity.handleLoginSuccess(userTokenInfo);
    }

    private final UserTokenInfo handleFindPwdResult(String account, RpcResponseInfo rpcResponseInfo) {
        // A response without a JSON object backs out of this view and yields no token.
        if (rpcResponseInfo.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }

        UserJsonInfo userJsonInfo = new UserJsonInfo(mResDataKey);
        // User data is read from the original response under mResDataKey, and cookies from the
        // response are merged in before the token is built.
        userJsonInfo.from(rpcResponseInfo.getOriginalData());

        // 更新cookie 信息
        userJsonInfo.updateUserCookie(rpcResponseInfo.getCookies());
        return userJsonInfo.toUserTokenInfo(account);
    }

    private final void handleSavePwdError(int requestCode, int errCode, String errMessage) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage
                          (mActivity, requestCode, errCode, errMessage));
    }

    /**
     * Closes only the reset dialog; the SMS dialog has its own closer.
     */
    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSavingPwdDialog);
    }

    private void toOtherWaysPage() {
        // The title comes from a string resource; the page opens with REQUEST_FIND_PWD so its
        // result comes back to onActivityResult.
        Bundle bundle = WebViewPageHelper.generateBundle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_findpwd),
                "https://accounts.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
        toWebView(bundle, REQUEST_FIND_PWD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the web recovery page needs no handling here.
        if (requestCode == REQUEST_FIND_PWD && resultCode == 1) {
            // 找回密码网页的结果不需要处理
        } else if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK && mSupportOversea) {
            // Applied only when overseas support is on; the new pattern then governs number checks
            // for both sending and reset.
            Country country = data.getParcelableExtra("data");
            mCountry = country;
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            mCountryPattern = country.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        // All three dialogs, the SMS observer and the countdown timer are released before the base
        // class is destroyed.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSavingPwdDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRefreshUserInfoDialog);

        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }

    /**
     * Json包体转成checkAccountResponseInfo
     */
    class CheckAccountResponseInfo extends RpcResponseInfo{
        /**
         * Always non-null after from runs, even when the response has no errdetail.
         */
        ErrorDetail mErrorDetail;

        @Override
        public void from(JSONObject jsonObject) {
            super.from(jsonObject);

            //解析errdetail部分
            mErrorDetail = new ErrorDetail();
            // optJSONObject returns null for a missing key, and ErrorDetail.from then leaves both
            // fields null.
            mErrorDetail.from(jsonObject.optJSONObject("errdetail"));
        }

    }

    /**
     * Title and jump target read from errdetail, for the page opened on that check-account error.
     */
    class ErrorDetail{
        private String jumpTo;
        private String title;

        public void from(JSONObject jsonObject) {
            // With an object present, optString gives an empty string for a missing key; with
            // null, both fields stay null.
            if (jsonObject != null){
                jumpTo = jsonObject.optString("jump_to");
                title = jsonObject.optString("title");
            }
        }
    }
}
