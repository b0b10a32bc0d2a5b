/*
 * Runs email registration. It checks the protocol box, the email, the captcha once one has been
 * shown, and the password. It then asks the server to check the password and registers with or
 * without an activation step. mCaptchaPending and mRegisterPending allow one captcha request and
 * one registration at a time; the matching callbacks and the loading-dialog timeout clear them. A
 * new captcha is fetched after non-network errors, when the server asks for one, and after a wrong
 * one. A plain success goes to the account listener or the activity. An activation success stores
 * the email and password and opens the activation page. An existing-account error offers to log in
 * with the entered values.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class EmailRegisterPresenter extends AbsBasePresenter<IEmailRegisterView> {

    private static final String TAG = "EmailRegister";

    // 激活邮箱状态
    private boolean mIsNeedActiveEmail = true;
    private boolean mIsComeFromPhoneRegist = false;
    /**
     * Read from the creation arguments. When the cast or read fails, it stays null and every
     * success or error takes the default path.
     */
    private IAccountListener mAccountListener;
    /**
     * The creation arguments, passed on to the mobile register and login views. The login path
     * adds auto-login keys to it with putAll.
     */
    private Bundle mJumpBundle;

    // 图型验证码
    private CaptchaData mCaptcha = null;
    // 弹框对象
    private Dialog mRegErrorDialog;
    private AccountCustomDialog mRegisteringDialog;

    /**
     * Set before a request goes out and cleared in its callbacks, so repeated taps while waiting
     * are ignored.
     */
    private boolean mCaptchaPending = false;
    private boolean mRegisterPending = false;

    // 获取图片验证码成功后的回调处理
    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData captchaData) {
            mCaptchaPending = false;
            handleCaptchaSuccess(captchaData);
        }

        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }
    };

    /**
     * On timeout the dialog closes and the pending flag is cleared, so the user can tap register
     * again.
     */
    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mRegisterPending = false;
        }
    };

    // 注册邮箱回调接口
    private final IEmailRegisterListener mRegListener = new IEmailRegisterListener() {

        @Override
        public void onRegSuccess(UserTokenInfo authToken) {
            mRegisterPending = false;
            LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
            // Records "default_360" as the last login platform before any success handling.
            saver.saveData("default_360");

            // 关闭注册对话框
            closeLoadingDialog();
            // The account listener gets the first chance, and the activity handles success only
            // when there is no listener or it returns false.
            if (mAccountListener == null
                    || !mAccountListener.handleRegisterSuccess(mActivity, authToken)) {
                mActivity.handleRegisterSuccess(authToken);
            }
        }

        @Override
        public void onRegError(int module, int errno, String errmsg) {
            mRegisterPending = false;
            closeLoadingDialog();

            // After a network error the current captcha stays as it is. Any other error fetches a
            // new one before the message is shown.
            if (!ErrorMessageManager.isNetErrorCode(errno)) {
                doCommandCaptcha();
            }
            handleRegError(module, errno, errmsg);
        }

        @Override
        public void onRegNeedCaptcha() {
            mRegisterPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
        }

        @Override
        public void onRegWrongCaptcha(int module, int errno, String errmsg) {
            mRegisterPending = false;
            closeLoadingDialog();
            doCommandCaptcha();
            if (!TextUtils.isEmpty(errmsg)) {
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, module, errno, errmsg));
            }
        }

        // The success path for registration that needs activation, as opposed to the token-based
        // onRegSuccess above.
        @Override
        public void onRegSuccess(String activeEmailUrl) {
            if (TextUtils.isEmpty(activeEmailUrl)) {
                String email = mView.getEmail();
                activeEmailUrl = "http://mail." + email.substring(email.indexOf("@") + 1, email.length());
            }
            EmailActiveHelper.setEmailUrl(mActivity, activeEmailUrl);
            mRegisterPending = false;
            closeLoadingDialog();
            registerActiveEmail();
        }

    };

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mJumpBundle = args;
        try {
            mAccountListener = (IAccountListener) args
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
        // Only the low byte decides. The default 0xff00 masks to 0 and keeps activation required,
        // while a value such as 0x0101 masks to 1 and turns activation off.
        int needActive = args.getInt("add_email_type",
                0xff00) & 0xff;
        if (needActive != 0) {
            mIsNeedActiveEmail = false;
        }
        mIsComeFromPhoneRegist = args
                .getBoolean("qihoo_account_register_email_from_sms", false);
    }

    /**
     * Builds a bundle that carries only the qihoo_account_register_email_from_sms flag.
     */
    public static Bundle generateArgs(boolean isRegisterSuccess) {
        Bundle args = new Bundle();
        args.putBoolean("qihoo_account_register_email_from_sms", isRegisterSuccess);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                doRegister();
            }
        });

        mView.setMobileRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_mobile_register", mJumpBundle);
            }
        });
    }

    /**
     * 发送请求图片验证码
     */
    private final void doCommandCaptcha() {
        // Refresh taps while a captcha request is running are ignored.
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener);
        captcha.getCaptcha();
    }

    private final void handleCaptchaSuccess(final CaptchaData captcha) {
        // Once mCaptcha is set, doRegister requires the captcha field for every later attempt,
        // unless the image can't be shown.
        mCaptcha = captcha;
        byte[] data = captcha.bytes;
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 1 decodes the image at full size. 240 below is the high-density dpi
            // value, used to scale the bitmap for display.
            opts.inSampleSize = 1;
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // A null bitmap from a bad decode throws here. The catch below drops the captcha, which
            // is then neither shown nor asked for.
            bmp.setDensity(240);
            // The refresh callback given to the view requests a new captcha through the same
            // pending guard.
            mView.showCaptcha(bmp, new UserActionCallback() {
                @Override
                public void call() {
                    doCommandCaptcha();
                }
            });
        } catch (Throwable e) {
            mCaptcha = null;
        }
    }

    private final void handleCaptchaError(int errorno) {

        // No server message exists for a captcha failure, so an empty string is passed and the
        // text depends on the error number alone.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity,
                        10002, errorno, ""));
    }

    /**
     * 注册
     */
    private void doRegister() {
        // The keyboard is hidden even when a registration is already pending and the tap is
        // ignored.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mRegisterPending) {
            return;
        }

        if (!mView.isProtocolChecked()) {
            ToastManager
                    .getInstance()
                    .showToast(
                            mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity,
                                    10002,
                                    201010, ""));
            return;
        }

        final String email = mView.getEmail();
        if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
            return;
        }
        // The captcha field is read only after a captcha has been shown, and its sign is sent only
        // when the user typed something.
        final String captcha = mCaptcha != null ? mView.getCaptcha() : "";
        final String sign = mCaptcha != null && !TextUtils.isEmpty(captcha) ? mCaptcha.sc : "";

        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        final String password = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
            return;
        }

        // The flag is set only after every local check passes, so a failed validation leaves the
        // button usable.
        mRegisterPending = true;
        mRegisteringDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                2, mDialogTimeoutListener);

        // Registration is a two-step chain. onSuccess does not clear the pending flag because the
        // register call follows; mRegListener clears it in every outcome. onError clears it
        // directly.
        final CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(),
                new ICheckPwdListener() {
                    @Override
                    public void onSuccess() {
                        EmailRegister register = new EmailRegister(mActivity,
                                ClientAuthKey.getInstance(), mRegListener);
                        // mIsNeedActiveEmail chooses the call, and with it which mRegListener
                        // success overload fires.
                        if (mIsNeedActiveEmail) {
                            register.registerNeedActiveEmail(email, password, sign, captcha);
                        } else {
                            register.register(email, password, sign, captcha);
                        }

                    }

                    @Override
                    public void onError(int module, int errno, String errmsg) {
                        mRegisterPending = false;
                        closeLoadingDialog();
                        ToastManager.getInstance().showToast(mActivity,
                                ErrorMessageManager.getErrorMessage(mActivity, module, errno, errmsg));
                    }
                });

        checkPwd.check(email, password);

    }

    private final void handleRegError(int module, int errno, String errmsg) {
        // Existing-account code 1037 is reported as 201014 to both the error dialog and the
        // account listener. errmsg is passed on unchanged.
        if (errno == 1037) { // 注册用户已存在
            errno = 201014;
            final CharSequence msg = getRegisterExistErrorMessage(mView.getEmail());
            mRegErrorDialog = ErrorDialogManager.getInstance().showEmphaticContentErrorDialog(
                    mActivity,
                    new ErrorDialogManager.ErrorDialogOnClickListener() {

                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // Cancel and close only dismiss the dialog. OK closes it and opens the
                            // login view with an auto-login bundle built from the current email
                            // and password fields.
                            if (which == R.id.qihoo_accounts_dialog_cancel
                                    || which == R.id.qihoo_accounts_dialog_close) {
                                dialog.dismiss();
                            } else if (which == R.id.qihoo_accounts_dialog_ok) {
                                CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegErrorDialog);
                                Bundle args = QihooAccountLoginPresenter.generateAutoLoginBundle(mView.getEmail(),
                                        mView.getNewPassword());
                                mJumpBundle.putAll(args);
                                showView("qihoo_account_login_view", mJumpBundle, true);
                            }
                        }
                    }, 2, module, errno, msg);
        } else {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, module, errno, errmsg));
        }
        // The listener is told only after the toast or dialog has already been shown.
        if (mAccountListener != null
                && mAccountListener.handleRegisterError(module, errno, errmsg)) {
            return;
        }
    }

    /**
     * Builds the message from the first string, then the email in the view's register-account
     * colour, then the two closing strings.
     */
    private CharSequence getRegisterExistErrorMessage(String email) {
        SpannableString spanName = new SpannableString(email);
        spanName.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0,
                email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_email_message_default_first));
        builder.append(spanName);
        builder.append(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        builder.append(ResourceReadUtils.getString(mActivity,
                R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));
        return builder;
    }

    /**
     *  Email激活注册成功，显示激活提示页面
     */
    private final void registerActiveEmail() {
        // The email and password are stored for the activation page, which opens with null
        // arguments instead of mJumpBundle.
        EmailActiveHelper.setEmailName(mActivity, mView.getEmail());
        EmailActiveHelper.setEmailPwd(mActivity, mView.getNewPassword());
        showView("qihoo_account_register_email_active", null);
    }

    private final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegisteringDialog);
    }

    @Override
    public void onDestroy() {
        // Both the loading dialog and the existing-account dialog are closed when the page is
        // destroyed.
        CloseDialogUtil.closeDialogsOnDestroy(mRegisteringDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mRegErrorDialog);
        super.onDestroy();
    }
}
