/*
 * Runs a phone-number registration screen. It reads its options from the incoming bundle and wires
 * view callbacks in onResume. It requests an SMS code, adding an image captcha when the server
 * asks for one, then checks the password and registers with the phone number, password and SMS
 * code. The flags mSendSmsCodePending, mCaptchaPending and mRegisterPending block repeated
 * requests; listener outcomes or dialog timeouts clear them. The vt from a successful send is
 * reused for later sends to the same full number. Registration success saves the last platform and
 * phone, then passes the token to the account listener or the activity.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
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
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class MobileRegisterPresenter extends AbsBasePresenter<IMobileRegisterView> {
    private static final String TAG = "MobileRegister";

    private IAccountListener mAccountListener;

    private boolean mSupportOversea;
    private String mUserInfoFields;
    private String mHeadType;

    /**
     * Set just before a send starts. Every send-listener callback and the send dialog's timeout
     * clear it, so a send that never answers frees the action once the dialog times out.
     */
    private boolean mSendSmsCodePending = false;
    /**
     * Non-null while a loaded captcha is in use; its sc goes with the typed text. A successful
     * send clears it, and so does an image that fails to decode.
     */
    private CaptchaData mCaptcha = null;
    private boolean mCaptchaPending = false;
    /**
     * Token from the last successful send. While the full number stays the same, resends use it
     * instead of a captcha.
     */
    private String mVt = null;
    /**
     * Last full number (country code plus phone) sent to; it tells whether mVt still belongs to
     * the current number.
     */
    private String mOldMobile = "";
    /**
     * Stays null until a country is picked in onActivityResult; the auto-login path fills in the
     * default country when it is still null.
     */
    private Country mCountry;

    private boolean mRegisterPending = false;

    private PhoneLastLoginSaver mPhoneLastLoginSaver;

    /**
     * country phone pattern for phone number check
     */
    private String mCountryPattern = "\\s*[0-9]{11}";

    private boolean mIsComeFromEmailRegistPage = false;
    /**
     * When true the view shows the email-register link; onCreate clears it from the add_email
     * option.
     */
    private boolean mIsNeedEmailRegister = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The incoming bundle is kept and passed on to the email-register view; the auto-login
        // path adds its arguments to it.
        mJumpBundle = savedInstanceState;

        try {
            // A missing key or a value of another type leaves mAccountListener null, and the
            // register listener checks for null before using it.
            mAccountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }

        mHeadType = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";  // default
        }

        mUserInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";  // default
        }

        mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);

        Bundle bundle = savedInstanceState;
        mSupportOversea = bundle.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);

        // 添加邮箱入口
        int addEmail = bundle.getInt("add_email", 65280);
        // Only the low byte counts: the default 65280 is 0xFF00, whose low byte is 0, so the link
        // stays. A value such as 1 hides it.
        if ((addEmail & 0xff) != 0)
            mIsNeedEmailRegister = false;

        mIsComeFromEmailRegistPage = bundle.getBoolean("qihoo_account_register_sms_from_email", false);
    }

    /**
     * Builds a fresh bundle holding only the from-email flag.
     */
    public static Bundle generateArgs(boolean isComeFromEmailRegistPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("qihoo_account_register_sms_from_email", isComeFromEmailRegistPage);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();

        // All four callbacks are set again on each resume and replace the earlier ones.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code ties the result back to onActivityResult, which applies the
                // chosen country.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });

        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });
        mView.setRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                doRegister();
            }
        });

        mView.showEmailRegisterLink(mIsNeedEmailRegister, new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_email_register", mJumpBundle);
            }
        });
    }

    /**
     * Returns early when a send is already pending, when the number fails mCountryPattern, or when
     * a captcha is in use but the typed text fails its check.
     */
    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSendSmsCodePending) {
            return;
        }
        String mobile = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, mCountryPattern)) {
            return;
        }
        String captcha = "";
        String captcha_sc = "";
        if (mCaptcha != null) {
            captcha = mView.getCaptcha();
        }
        // captcha_sc is sent only when a captcha is in use and something was typed; otherwise both
        // values stay empty.
        if (mCaptcha != null && !TextUtils.isEmpty(captcha)) {
            captcha_sc = mCaptcha.sc;
        }
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        // Set before the loading dialog appears; mListener or mSendSmsCodeTimeOutListener clears
        // it.
        mSendSmsCodePending = true;
        // show loading dialog
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(
                mActivity, 5,
                mSendSmsCodeTimeOutListener);

        // The sender is built once with mListener and reused by every later send.
        if (mDownSmsLoginSendSmsCode == null) {
            mDownSmsLoginSendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("2")
                    .smsScene("2")
                    .listener(mListener).build();
        }
        // For example, "+86" and "13800000000" give "+8613800000000". If that differs from
        // mOldMobile, mVt is dropped, so the new number goes through the captcha path.
        final String newMobile = mView.getCountryCode() + mobile;
        if (!newMobile.equals(mOldMobile)) {
            mOldMobile = newMobile;
            mVt = null;
        }
        // With a vt, the captcha values are not sent at all.
        if (mVt != null) {
            mDownSmsLoginSendSmsCode.send(newMobile, mVt);
        } else {
            mDownSmsLoginSendSmsCode.send(newMobile, captcha_sc, captcha);
        }
    }

    // 若获取验证码成功，启动自动填充，倒计时
    private void startSmsCountDownAndFill() {
        // 启动自动填充
        // 先注销之前的filling
        SmsObserverUtil.unRegisterSmsContent(mActivity, mInboxContentObserver);
        // 再注册新的filling
        mInboxContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {
            // 自动填充验证码
            @Override
            public void fillSmsCode(String code) {
                mView.fillSmsCodeET(code);
            }
        });
        // 倒计时
        mView.showSendSmsCountDown120s();
    }

    /**
     * Timeout for the send dialog: clears the pending flag so the user can send again.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener =
            new AccountCustomDialog.ITimeoutListener() {

                @Override
                public void onTimeout(Dialog dialog) {
                    mSendSmsCodePending = false;
                    dialog.dismiss();
                }
            };

    /**
     * Ignores calls while a fetch is in flight; mCaptchaListener clears the flag on both outcomes.
     */
    private final void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // Stored before decoding, so the catch below can undo it when the image is bad.
        mCaptcha = captcha;
        byte[] bitmapByte = captcha.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 1 decodes at full size with no downsampling.
            opts.inSampleSize = 1;
            Bitmap bitmap = null;
            // decodeByteArray returns null for data it can't decode, and setDensity would then
            // throw. The catch below drops the captcha, so no unshown captcha is asked for.
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, opts);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    // Tapping the captcha fetches a new one through the same guarded path.
                    doCommandCaptcha();
                }
            });
        } catch (Throwable throwable) {
            mCaptcha = null;
        }
    }

    private final void handleCaptchaError(int error) {
        String errMsg = ErrorMessageManager.getErrorMessage(mActivity, 10002, error, "");
        ToastManager.getInstance().showToast(mActivity, errMsg);
    }

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    /**
     * Runs its checks in order: pending flag, protocol box, phone, captcha when shown, SMS code,
     * then password. The first check that fails ends the attempt before any network call.
     */
    private void doRegister() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mRegisterPending) {
            return;
        }

        // 检查用户协议是否勾选
        if (!mView.isProtocolChecked()) {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, 201010, ""));
            return;
        }

        // Kept in fields because doRealRegister and the register listener later build the username
        // and the token's u from them.
        mCountryCode = mView.getCountryCode();
        mPhone = mView.getPhoneNumber();

        // 检查账号
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mPhone, mCountryPattern)) {
            return;
        }

        // 检查图形验证码
        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            // The captcha is checked only if one was loaded, even when the view reports it as
            // visible.
            if (mCaptcha != null)
                captcha = mView.getCaptcha();
            if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }

        // 检查短信验证码
        String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }

        // 检查密码
        String password = mView.getNewPassword();

        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
            return;
        }

        // 弹窗
        mRegisterPending = true;
        // The flag and dialog are set up before the password check; every later outcome clears the
        // flag and closes this dialog.
        mRegisteringDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 2, mDialogTimeoutListener);

        // The password check comes first. On success it moves on to doRealRegister, keeping the
        // dialog open; on error it resets the flag, closes the dialog and shows the mapped
        // message.
        CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
            @Override
            public void onSuccess() {
                doRealRegister();
            }

            @Override
            public void onError(int type, int error, String errMsg) {
                mRegisterPending = false;
                closeLoadingDialog();
                String msg = ErrorMessageManager.getErrorMessage(mActivity, type, error, errMsg);
                ToastManager.getInstance().showToast(mActivity, msg);
            }

        });
        // The check gets the bare phone number, while the register call uses the country code plus
        // the phone.
        checkPwd.check(mView.getPhoneNumber(), mView.getNewPassword());
    }

    private void doRealRegister() {
        // The register client is created once with mRegisterListener and reused.
        if (mRegister == null)
            mRegister = new DownSmsRegister(mActivity, ClientAuthKey.getInstance(), mRegisterListener);
        if (mRegister != null) {
            // For example, "+86" and "13800000000" give the username "+8613800000000".
            String username = mCountryCode + mPhone;
            mRegister.register(username, mView.getNewPassword(), mView.getSmsCode(), mHeadType, mUserInfoFields);
        }
    }

    /**
     * Each outcome clears mRegisterPending and closes the registering dialog first.
     */
    private final IRegisterListener mRegisterListener = new IRegisterListener() {

        @Override
        public void onRegSuccess(UserTokenInfo userToken) {
            mRegisterPending = false;
            // The token's u is set to the full number used as the username.
            userToken.u = mCountryCode + mPhone;
            closeLoadingDialog();

            // A "+86" code saves "default_360" as the last platform; any other code saves
            // "PhonePwd".
            if (mView.getCountryCode().equals("+86")) {
                new LastLoginPlatformSaver(mActivity).saveData("default_360");
            } else {
                new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
            }

            // 保存移动号码
            if (mPhoneLastLoginSaver != null) {
                // Saves the phone without its country code, together with mCountry, which is null
                // if no country was picked.
                mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), mCountry));
            }

            if (mAccountListener != null) {
                // A listener that returns true takes over; otherwise the activity handles the
                // success.
                if (mAccountListener.handleRegisterSuccess(mActivity, userToken)) {
                    return;
                }
            }
            mActivity.handleRegisterSuccess(userToken);
        }

        @Override
        public void onRegError(int errorType, int error, String errMsg) {
            mRegisterPending = false;
            closeLoadingDialog();

            String message = ErrorMessageManager.getErrorMessage(mActivity, errorType, error, errMsg);
            ToastManager.getInstance().showToast(mActivity, message);

            if (mAccountListener != null) {
                if (mAccountListener.handleRegisterError(errorType, error, errMsg)) {
                    return;
                }
            }
        }

        @Override
        public void onRegNeedCaptcha() {
            mRegisterPending = false;
            closeLoadingDialog();
        }

        @Override
        public void onRegWrongCaptcha(int errorType, int error, String errMsg) {
            mRegisterPending = false;
            closeLoadingDialog();
        }
    };

    private final ISendSmsCodeListener mListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The vt is kept for resends, and clearing mCaptcha makes the next send skip the
            // captcha check.
            mVt = downSmsResultInfo.vt;
            mCaptcha = null;
            startSmsCountDownAndFill();
        }

        @Override
        public void onSmsCodeError(int errorType, int error, String errMsg) {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            // Errors other than network errors fetch a fresh captcha before the message is shown;
            // network errors keep the current one.
            if (!ErrorMessageManager.isNetErrorCode(error)) {
                doCommandCaptcha();
            }
            // handleRegError gives error 1106 a dialog and every other error a toast.
            handleRegError(errorType, error, errMsg);
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            String toastMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt);
            ToastManager.getInstance().showToast(mActivity, toastMsg);
            doCommandCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            mSendSmsCodePending = false;
            closeSendSmsCodeDialog();
            doCommandCaptcha();
            String toastMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha);
            ToastManager.getInstance().showToast(mActivity, toastMsg);
        }
    };

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captcha);
        }

        @Override
        public void onCaptchaError(int error) {
            mCaptchaPending = false;
            handleCaptchaError(error);
        }

    };

    /**
     * Timeout for the registering dialog: dismisses it and allows another register attempt.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mRegisterPending = false;
        }
    };

    private final void handleRegError(int errorType, int error, String errMsg) {
        // Error 1106 shows the message from getRegisterExistErrorMessage in a dialog that offers
        // to go to SMS phone login.
        if (error == 1106) {
            CharSequence message = getRegisterExistErrorMessage(mView.getCountryCode() + mView.getPhoneNumber());
            int iconType = 2;
            mRegErrorDialog = ErrorDialogManager.getInstance().showEmphaticContentErrorDialog(
                    mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int clickedViewId) {
                            // Cancel and close only dismiss the dialog; OK closes it and starts
                            // the auto-login path.
                            if (clickedViewId == R.id.qihoo_accounts_dialog_cancel || clickedViewId == R.id.qihoo_accounts_dialog_close) {
                                dialog.dismiss();
                            } else if (clickedViewId == R.id.qihoo_accounts_dialog_ok) {
                                CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegErrorDialog);
                                // 开始自动登录
                                if (mCountry == null)
                                    mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
                                Bundle autoLoginBundle = SmsPhoneLoginPresenter
                                        .generateAutoLoginBundle(mView.getPhoneNumber(), mCountry);
                                // Adds the phone and country arguments to the kept bundle before
                                // opening the SMS login view.
                                mJumpBundle.putAll(autoLoginBundle);
                                showView("qihoo_account_sms_phone_login_view", mJumpBundle, true);
                            }
                        }
                    }, iconType, errorType, 201013, message);
        } else {
            String message = ErrorMessageManager.getErrorMessage(mActivity, errorType, error, errMsg);
            ToastManager.getInstance().showToast(mActivity, message);
        }
    }

    /**
     * Joins the first message string, the number in the view's register-account colour, and the
     * two trailing strings.
     */
    private CharSequence getRegisterExistErrorMessage(String phoneNumber) {
        CharSequence emphaticContent = new SpannableString(phoneNumber);
        ((Spannable) emphaticContent).setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0, phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder formattedText = new SpannableStringBuilder();
        formattedText.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        formattedText.append(emphaticContent);
        formattedText.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        formattedText.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return formattedText;
    }

    private final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegisteringDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code matches the one passed when opening country selection. The chosen
        // country also replaces the phone pattern used to validate numbers.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            // The picked country becomes mCountry, which is later used for the saved phone and for
            // auto login.
            Country country = data.getParcelableExtra("data");
            mCountry = country;
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            mCountryPattern = country.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        // Closes all three dialogs, unregisters the SMS observer and clears the countdown timer
        // before the base teardown.
        CloseDialogUtil.closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRegisteringDialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity,mInboxContentObserver);
        SmsObserverUtil.clearCountDownTimer();
        CloseDialogUtil.closeDialogsOnDestroy(mRegErrorDialog);
        super.onDestroy();
    }

    //////////////////////////////////注册方法与变量//////////////////////////////////////////////////
    private String mPhone;
    /**
     * mPhone and mCountryCode are written in doRegister and read by doRealRegister and the
     * register listener.
     */
    private String mCountryCode;
    private DownSmsRegister mRegister;
    private DxInboxContentObserver mInboxContentObserver;
    private Bundle mJumpBundle;

    private AccountCustomDialog mSendSmsCodeDialog;
    private AccountCustomDialog mRegisteringDialog;
    private Dialog mRegErrorDialog;
    private SendSmsCode mDownSmsLoginSendSmsCode;
}
