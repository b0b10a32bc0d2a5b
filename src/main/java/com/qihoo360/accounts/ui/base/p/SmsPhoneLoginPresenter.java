/*
 * Drives an SMS-code phone login screen: it reads settings and optional auto-login values from the
 * launch Bundle, wires the view's country, send-code and login actions, then runs two network
 * flows, sending a verification SMS and logging in with the received code. Both flows share
 * captcha state: once the server asks for a captcha, mCaptcha holds it and each later send or
 * login must carry a valid answer until a successful send clears it. A successful send stores a vt
 * token that replaces the captcha on later sends to the same number. Login results pass through a
 * LoginResultInterceptor, which calls back into showLoading, closeLoading, onSuccess, onError and
 * onCancel here.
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
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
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
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * Besides presenting ISmsPhoneLoginView, it is the IDealResultListener handed to
 * LoginResultInterceptor, so the interceptor drives the loading dialog and the final success or
 * error handling.
 */
public class SmsPhoneLoginPresenter extends AbsBasePresenter<ISmsPhoneLoginView> implements
        LoginResultInterceptor.IDealResultListener {

    private static final String TAG = "SmsPhoneLoginPresenter";

    private String mUserInfoFields;
    private String mHeadType;
    private String mSecType;

    /**
     * True from the moment the send dialog is shown until a send callback or the send dialog's
     * timeout; while set, doCommandSendSmsCode returns at once, so repeated taps send one request.
     */
    private boolean mSendSmsCodePending = false;
    private SendSmsCode mDownSmsLoginSendSmsCode;
    private AccountCustomDialog mSendSmsCodeDialog;
    /**
     * Non-null means a captcha is required, so both send and login read and check the captcha
     * input; set by handleCaptchaSuccess, cleared by a successful send or a failed image decode.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    /**
     * mVt is the token from the last successful send and belongs to mOldMobile; sending to a
     * different full number resets it to null, so that send falls back to the sc and captcha path.
     */
    private String mVt = null;
    private String mOldMobile = "";

    private boolean mLoginPending = false;
    private AccountCustomDialog mLoginDialog = null;
    private LoginResultInterceptor mLoginResultInterceptor;
    private String mPhone;
    private String mCountryCode;

    /**
     * Default check of optional whitespace then eleven digits, used until a saved, auto-login or
     * picked country replaces it with its own pattern.
     */
    private String mCountryPattern = "\\s*[0-9]{11}";

    private PhoneLastLoginSaver mPhoneLastLoginSaver;
    private Country mCountry;

    private IAccountListener mAccountListener;

    private DxInboxContentObserver mInboxContentObserver;

    private boolean mSupportOversea;

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        // The cast sits inside the try so that a value of the wrong type leaves mAccountListener
        // null instead of failing onCreate; without a listener, errors and successes use the
        // default handling.
        try {
            mAccountListener = (IAccountListener) extras
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        // Each of these three request parameters falls back to a default when the extra is absent
        // or empty, and all three are passed unchanged to loginBySmsCode.
        mHeadType = extras.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }

        mSecType = extras.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }

        mUserInfoFields = extras.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mSupportOversea = extras.getBoolean("support_oversea_type", false);
        // The country picker is shown only when oversea support is requested; onActivityResult
        // uses the same flag to decide whether a picked country changes the view and pattern.
        mView.showCountrySelectView(mSupportOversea);

        mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        // The saved phone is offered only when show_last_account is true and the last successful
        // login platform was "SMS", the value onSuccess writes.
        boolean lastMethodIsSms = false;
        boolean showLastLogin = extras.getBoolean("show_last_account");
        if (showLastLogin) {
            LastLoginPlatformSaver loginPlatformSaver = new LastLoginPlatformSaver(mActivity);
            String platform = loginPlatformSaver.getData();
            if ("SMS".equals(platform)) {
                lastMethodIsSms = true;
            }
        }
        // The saved country becomes the current country, pattern and code before the view is
        // prefilled.
        if (lastMethodIsSms) {
            SavedMobileModel savedMobileModel = mPhoneLastLoginSaver.getData();
            Country country = savedMobileModel.getCountry();
            mCountry = country;
            mCountryPattern = country.getPattern();
            mCountryCode = country.getCountryCode();
            String phoneNumber = savedMobileModel.getPhoneNumber();
            if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(),
                        phoneNumber);
            }
        }
        // These extras are the ones generateAutoLoginBundle writes; they are applied after the
        // last-login prefill, so an auto-login number and country override it, and any exception
        // here is swallowed, keeping whatever was already set.
        try {
            String accountNumber = extras.getString("_quc_subpage_auto_login_account");
            Country autoLoginCountry = extras.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = extras.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(accountNumber)) {
                mView.setPhoneNumber(accountNumber);
            }
            if (autoLoginCountry != null) {
                mCountry = autoLoginCountry;
                mCountryPattern = autoLoginCountry.getPattern();
                mCountryCode = autoLoginCountry.getCountryCode();
                mView.updateSelectedCountryInfo(autoLoginCountry.getCountryCode(),
                        autoLoginCountry.getCountryName());
            }
            // Auto-login only starts an SMS send, and only when the flag is true and a number was
            // given; the user still enters the code and logs in.
            if (autoLogin && (!TextUtils.isEmpty(accountNumber))) {
                doCommandSendSmsCode();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // The three view callbacks are registered again on each resume, replacing any earlier
        // ones.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code here is the one onActivityResult checks to take the picked
                // country.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandLogin();
            }
        });
    }

    // 登录前发短信
    private void doCommandSendSmsCode() {
        // The keyboard is hidden even when the method then returns early.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSendSmsCodePending) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        boolean isPhoneNumberValid = AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber,
                mCountryPattern);
        if (!isPhoneNumberValid) {
            return;
        }

        // The captcha input is read only while a captcha is required, and sc is sent only with a
        // non-empty answer; an invalid answer stops the send before any flag or dialog is set.
        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        String sc = "";
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            sc = mCaptcha.sc;
        }
        if (mCaptcha != null) {
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }

        // The pending flag and loading dialog are set before the request, so only a send callback
        // or the dialog timeout can unblock the next send.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);

        // The sender is built once and reused, so every send reports to the same mListener.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0").listener(mListener)
                    .build();
        }
        // The full number is the view's country code string followed directly by the digits;
        // comparing it with mOldMobile lets a change of country or number discard the old vt.
        String mobile = mView.getCountryCode() + phoneNumber;
        if (!mobile.equals(mOldMobile)) {
            mOldMobile = mobile;
            mVt = null;
        }
        // With a vt from an earlier success for this number the captcha values are not sent at
        // all.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(mobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(mobile, sc, captcha);
        }

    }

    /**
     * The previous inbox observer is unregistered first, so a resend leaves only one observer
     * filling the code into the view.
     */
    private void startSmsCountDownAndFill() {
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity,
                new DxInboxContentObserver.OnFillSmsCodeListener() {
                    @Override
                    public void fillSmsCode(String smsCode) {
                        mView.fillSmsCode(smsCode);
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    /**
     * Requests are ignored once the activity is gone or while one is in flight; mCaptchaListener
     * clears mCaptchaPending on either outcome.
     */
    private final void doCommandCaptcha() {
        if (mActivity == null) {
            return;
        }
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    /**
     * mCaptcha is stored before decoding; if decoding or showing the image throws, including a
     * null bitmap reaching setDensity, it is reset so the flows stop asking for a captcha that was
     * never shown.
     */
    private final void handleCaptchaSuccess(CaptchaData captcha) {
        this.mCaptcha = captcha;
        byte[] bs = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    // Tapping the shown captcha fetches a new one through the same pending guard.
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            mCaptcha = null;
        }
    }

    /**
     * A failed captcha fetch only shows a message; mCaptcha keeps its previous value.
     */
    private final void handleCaptchaError(int errno) {
        String errorMessage = ErrorMessageManager.getErrorMessage(mActivity,
                10002, errno, "");
        ToastManager.getInstance().showToast(mActivity, errorMessage);
    }

    /**
     * Every callback first clears the pending flag and closes the send dialog, so a new send is
     * possible whatever the outcome.
     */
    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            String prompt = ResourceReadUtils.getString(mActivity
                    , R.string.qihoo_accounts_toast_sms_send_success);
            ToastManager.getInstance().showToast(mActivity, prompt);
            // Storing vt and clearing mCaptcha makes the next send to the same number use the
            // token without a captcha.
            mVt = info.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int code, int errno, String errmsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Only non-network errors fetch a new captcha; a network failure keeps the current
            // state and just shows the message.
            if (!ErrorMessageManager.isNetErrorCode(errno)) {
                doCommandCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, code, errno, errmsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            String prompt = ResourceReadUtils.getString(mActivity
                    , R.string.qihoo_accounts_toast_captcha_prompt);
            ToastManager.getInstance().showToast(mActivity, prompt);
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            String prompt = ResourceReadUtils.getString(mActivity
                    , R.string.qihoo_accounts_login_error_captcha);
            ToastManager.getInstance().showToast(mActivity, prompt);
        }

    };

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }

        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }
    };

    /**
     * The timeout unblocks sending and dismisses the dialog; the request itself is not cancelled,
     * so its callback may still arrive later.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    mSendSmsCodePending = false;
                    dialog.dismiss();
                }
            };

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    //执行登录
    private void doCommandLogin() {
        // Checks run in a fixed order: agreement box, phone format, captcha when required, then
        // SMS code; the first failure stops the login with no request made.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mLoginPending) {
            return;
        }
        if (!mView.isProtocolChecked()) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity,
                            10002,
                            201010, ""));
            return;
        }
        // The code and phone are kept in fields because onLoginSuccess rebuilds the account name
        // from them after the request returns.
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();
        boolean isPhoneNumberValid = AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone,
                mCountryPattern);
        if (!isPhoneNumberValid) {
            return;
        }
        String captcha = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        String sc = "";
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            sc = mCaptcha.sc;
        }
        if (mCaptcha != null) {
            boolean isCaptchaValid = CaptchaCheckUtil.isCaptchaValid(mActivity, captcha);
            if (!isCaptchaValid) {
                return;
            }
        }
        String smsCode = mView.getSmsCode();
        boolean isSmsCodeValidate = CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode);
        if (!isSmsCodeValidate) {
            return;
        }

        // showLoading sets mLoginPending and the dialog before the request is started.
        showLoading();
        new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener).loginBySmsCode(
                mCountryCode + mPhone, smsCode, sc, captcha,
                mHeadType, mSecType, mUserInfoFields);
    }


    private final ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            mLoginPending = false;
            // The returned account name is overwritten with the country code and phone used for
            // this login.
            info.u = mCountryCode + mPhone;

            // The interceptor is created once and reused, which also lets onActivityResult forward
            // later results to it; the loading dialog stays open here and is closed through the
            // listener callbacks.
            if (mLoginResultInterceptor == null) {
                mLoginResultInterceptor = new LoginResultInterceptor(mActivity, SmsPhoneLoginPresenter.this);
            }
            mLoginResultInterceptor.dealLoginResult(info);
        }

        @Override
        public void onLoginError(int code, int errno, String errmsg, JSONObject exts) {
            mLoginPending = false;
            closeLoadingDialog();
            handleLoginError(code, errno, errmsg, exts);
        }

        @Override
        public void onLoginNeedEmailActive(String token, String email) {
        }

        @Override
        public void onLoginNeedDynamicPwd(int type, String email, JSONObject exts) {
        }

        @Override
        public void onLoginNeedCaptcha() {
            // A captcha demand closes the loading dialog and fetches a captcha without a message;
            // the user must submit again.
            mLoginPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            mLoginPending = false;

            closeLoadingDialog();
            doCommandCaptcha();
            String prompt = ResourceReadUtils.getString(mActivity
                    , R.string.qihoo_accounts_login_error_captcha);
            ToastManager.getInstance().showToast(mActivity, prompt);
        }
    };

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginDialog);
    }

    /**
     * When an external listener returns true it has handled the error and no message is shown;
     * otherwise, or with no listener, the mapped message is shown as a toast.
     */
    private final void handleLoginError(int code, int errno, String errmsg, JSONObject exts) {
        boolean resolved = false;
        if (mAccountListener != null) {
            resolved = mAccountListener.handleLoginError(code, errno, errmsg);
        }
        if (!resolved) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, code, errno, errmsg));
        }
    }

    /**
     * The login timeout only clears the pending flag.
     */
    private final AccountCustomDialog.ITimeoutListener mLoginTimeoutListener =
            new AccountCustomDialog.ITimeoutListener() {

                @Override
                public void onTimeout(Dialog dialog) {
                    mLoginPending = false;
                }
            };

    @Override
    public void onCancel(UserTokenInfo info) {
        //用户主动取消，不回调错误信息
    }

    /**
     * Called both by doCommandLogin and by the interceptor, so each caller marks login as pending
     * and replaces mLoginDialog.
     */
    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoginDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, mLoginTimeoutListener);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        closeLoadingDialog();
    }

    /**
     * The saved phone is read from the view and paired with mCountry, and the "SMS" platform saved
     * here is what onCreate checks to offer this number next time.
     */
    @Override
    public void onSuccess(UserTokenInfo info) {
        if (mPhoneLastLoginSaver != null) {
            mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), mCountry));
        }

        LastLoginPlatformSaver loginPlatformSaver = new LastLoginPlatformSaver(mActivity);
        loginPlatformSaver.saveData("SMS");
        closeLoadingDialog();
        //外部使用SDK的用户
        if (mAccountListener != null) {
            // An external listener returning true takes over success handling and the activity's
            // own handler is skipped.
            if (mAccountListener.handleLoginSuccess(mActivity, info)) {
                return;
            }
        }
        mActivity.handleLoginSuccess(info);
    }

    @Override
    public void onError(int code, int errno, String errmsg, JSONObject exts) {
        // A fresh captcha is fetched only when one is already in use, before the error is
        // reported.
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
        handleLoginError(code, errno, errmsg, exts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request is the country picker started from setCountryAction; its result never goes to
        // the interceptor.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT
                && resultCode == Activity.RESULT_OK) {
            Country country = data.getParcelableExtra("data");
            mCountry = country;
            // The picked country is always stored in mCountry, but the view and phone pattern
            // change only with oversea support; mCountryCode is not set here, as login reads the
            // code from the view.
            if (mSupportOversea) {
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                mCountryPattern = country.getPattern();
            }
        } else if(mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the extras onCreate reads for auto-login; the flag is always true, so a non-empty
     * account starts an SMS send on creation.
     */
    public static Bundle generateAutoLoginBundle(String account, Country country) {
        Bundle result = new Bundle();
        result.putString("_quc_subpage_auto_login_account", account);
        result.putParcelable("_quc_subpage_auto_login_country", country);
        result.putBoolean("_quc_subpage_auto_login", true);
        return result;
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed, the inbox observer unregistered and the countdown cleared
        // before the base class is destroyed.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mLoginDialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }
}
