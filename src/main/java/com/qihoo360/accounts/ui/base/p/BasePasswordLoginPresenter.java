/*
 * Drives an abstract password-login screen. onCreate reads the avatar size, security type and
 * user-info field list from the bundle, and onResume binds the login button to doCommandLogin.
 * doCommandLogin checks the input and sends a Login request. mLoginListener then handles each
 * outcome: success, an error, a captcha request, a wrong captcha, email activation or a dynamic
 * password. Once a captcha has been fetched, mCaptcha stays set and each later login sends its
 * text and sc token. mCaptchaPending and mLoginPending stop duplicate requests.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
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
import com.qihoo360.accounts.ui.base.tools.OnDialogClickEvent;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.QihooMsecUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IPasswordLoginView;

import org.json.JSONObject;

/**
 * Subclasses supply the concrete view type; the captcha, login and dialog flow all live here.
 */
public abstract class BasePasswordLoginPresenter<T extends IPasswordLoginView>
        extends BaseLoginPresenter<T> {
    /**
     * Holds the most recent captcha that decoded into an image. While it is non-null, logins read
     * the captcha field and error paths fetch a new image.
     */
    private CaptchaData mCaptcha;
    /**
     * Set before a captcha request and cleared in both listener callbacks, so only one captcha
     * request runs at a time.
     */
    private boolean mCaptchaPending;
    /**
     * The last error dialog shown; its own click handlers close it, and onDestroy closes it too.
     */
    private Dialog mLoginErrorDialog = null;
    protected String mHeadType = "s";
    protected String mSecType = "bool";
    protected String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Counts login failures with errType 5009 and is reset to zero after a successful login.
     */
    private int mPasswordErrorCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty value for any of the three keys falls back to the same default the
        // field starts with.
        mHeadType = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        mSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(mSecType)) {
            mSecType = "bool";
        }
        mUserInfoFields = savedInstanceState
                .getString("user_info_fields");

        if (TextUtils.isEmpty(mUserInfoFields)) {
            mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login listener is attached again on every resume.
        mView.setLoginBtnOnClickListener(mLoginCallback);
    }

    @Override
    public void onError(int type, int code, String msg, JSONObject errDetail) {
        super.onError(type, code, msg, errDetail);
        // When a captcha is in use, any error passed to this presenter also fetches a fresh image.
        if (mCaptcha != null) {
            doCommandCaptcha();
        }
    }

    private UserActionCallback mCaptchaCallback = new UserActionCallback() {

        @Override
        public void call() {
            BasePasswordLoginPresenter.this.doCommandCaptcha();
        }
    };

    private final void doCommandCaptcha() {
        // A call made while a fetch is in flight is ignored rather than queued.
        if (mCaptchaPending) {
            return;
        }
        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener)
                .getCaptcha();
    }

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }

        @Override
        public void onCaptchaError(int errno) {
            mCaptchaPending = false;
            handleCaptchaError(errno);
        }
    };

    private final void handleCaptchaSuccess(CaptchaData captcha) {
        // mCaptcha is stored before decoding and dropped again when the image fails to decode, so
        // a login asks for no captcha that is never shown.
        mCaptcha = captcha;
        byte[] bytes = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // For undecodable bytes decodeByteArray returns null, so the setDensity call throws,
            // and the catch below clears mCaptcha.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length, options);
            // 240 is the high-density constant, so the image is scaled relative to an hdpi screen
            // when drawn.
            bitmap.setDensity(240);
            mView.showCaptcha(bitmap, mCaptchaCallback);
        } catch (Throwable t) {
            // an undecodable captcha image is dropped
            mCaptcha = null;
        }
    }

    /**
     * Only shows a toast. mCaptcha is left unchanged, so a captcha fetched earlier stays in use
     * for the next login.
     */
    private final void handleCaptchaError(int errno) {
        String errMsg = ErrorMessageManager.getErrorMessage(mActivity,
                10002,
                errno, "");
        ToastManager.getInstance().showToast(mActivity, errMsg);
    }

    private final void onLoginNeedActiveEmail() {
        // Saves the typed password for the email-activation screen before switching to it.
        EmailActiveHelper.setEmailPwd(mActivity, mView.getPassword());
        showView("qihoo_account_register_email_active", null);
    }

    private UserActionCallback mLoginCallback = new UserActionCallback() {
        @Override
        public void call() {
            doCommandLogin();
        }
    };

    public final void doCommandLogin() {
        // The keyboard is hidden even when one of the checks below ends the call early.
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) {
            return;
        }
        if (mLoginPending) {
            return;
        }

        // The account and then the password must pass their checks before any captcha handling or
        // network work.
        String account = mView.getAccount();
        String password = mView.getPassword();
        if (!AccountCheckUtil.isLoginAccountValid(mActivity, account)) {
            return;
        }

        if (!PasswordCheckUtil.isLoginPasswordValid(mActivity, password)) {
            return;
        }

        // Example: with a captcha shown and "ab12" typed, captcha is "ab12" and sc is mCaptcha.sc.
        // Without a captcha both are empty, and an empty captcha text also sends an empty sc.
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";

        String sc = (mCaptcha != null && !TextUtils.isEmpty(captcha)) ? mCaptcha.sc
                : "";
        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(
                mActivity, captcha)) {
            return;
        }

        // Set before the request starts, so a second tap during the request returns at the pending
        // check.
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(
                mActivity, 1,
                mDialogTimeoutListener);
        new Login(mActivity, ClientAuthKey.getInstance(), mLoginListener)
                .login(account, password, sc, captcha, mHeadType, mSecType,
                        mUserInfoFields);
    }

    private final ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(UserTokenInfo userTokenInfo) {
            // Replaces the returned account field with what the user typed before passing the
            // token info on.
            userTokenInfo.u = mView.getAccount();
            mPasswordErrorCount = 0;
            dealLoginSuccess(userTokenInfo);
        }

        @Override
        public void onLoginError(int errno, int errType, String errTip,
                JSONObject errDetail) {
            closeLoading();

            // Network failures keep the current captcha image; any other failure replaces it.
            if (mCaptcha != null && !ErrorMessageManager.isNetErrorCode(errType)) {
                doCommandCaptcha();
            }
            // The count is raised before the prompt check, so the second 5009 failure is the first
            // one that shows the forgot-password prompt. handleLoginError also receives the
            // updated count.
            if (errType == 5009) {
                mPasswordErrorCount++;
                onPasswordErrorCountMoreTwice();
            }
            handleLoginError(errno, errType, errTip, errDetail,mPasswordErrorCount);
        }

        @Override
        public void onLoginNeedCaptcha() {
            closeLoading();
            doCommandCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            closeLoading();
            doCommandCaptcha();
            String errMsg = ResourceReadUtils.getString(mActivity,
                    R.string.qihoo_accounts_login_error_captcha);
            ToastManager.getInstance().showToast(mActivity, errMsg);
        }

        @Override
        public void onLoginNeedEmailActive(String link, String url) {
            closeLoading();
            if (TextUtils.isEmpty(url)) {
                String account = mView.getAccount();
                url = "http://mail."
                        + account.substring(account.indexOf("@") + 1,
                        account.length());
            }
            EmailActiveHelper.setEmailUrl(mActivity, url);
            EmailActiveHelper.setEmailName(mActivity, link);

            mLoginErrorDialog = ErrorDialogManager.getInstance().showErrorDialog(
                    mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int viewId) {
                            CloseDialogUtil.
                                    closeDialogsOnCallback(mActivity, mLoginErrorDialog);
                            // Cancel and close only dismiss the dialog; any other button opens
                            // email activation.
                            if (viewId == R.id.qihoo_accounts_dialog_cancel
                                    || viewId == R.id.qihoo_accounts_dialog_close) {
                                return;
                            }
                            onLoginNeedActiveEmail();
                        }
                    }, 1,
                    10002,
                    20109, "");

        }

        @Override
        public void onLoginNeedDynamicPwd(int leftSeconds, String title, final JSONObject jsonObject) {
            closeLoading();

            mLoginErrorDialog = ErrorDialogManager
                    .getInstance().showErrorDialog(
                            mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {

                                @Override
                                public void onClick(Dialog dialog, int viewId) {
                                    CloseDialogUtil.
                                            closeDialogsOnCallback(mActivity, mLoginErrorDialog);
                                    // The download page opens only when the user pressed neither
                                    // close nor cancel and launchAppQucMsec returned false. The
                                    // page uses "downloadUrl" from the error details, or "" when
                                    // that key is absent.
                                    if (viewId == R.id.qihoo_accounts_dialog_close
                                            || viewId == R.id.qihoo_accounts_dialog_cancel
                                            || QihooMsecUtil
                                            .launchAppQucMsec(mActivity)) {
                                        return;
                                    }
                                    QihooMsecUtil.toDownloadQucMsecWebView(
                                            mActivity,
                                            jsonObject.optString("downloadUrl"));
                                }
                            }, 1,
                            10000,
                            155000, title);
        }
    };

    private void onPasswordErrorCountMoreTwice() {
        // Does nothing below two counted password errors; from then on, every further 5009 failure
        // shows the prompt again.
        if (mPasswordErrorCount >= 2) {
            PromptDialogManager.getInstance().showPromptDialog(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_title_forget_pwd), new OnDialogClickEvent() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            // The which values follow the order of the button labels passed below:
                            // 0 goes to SMS login, 1 to password recovery, 2 only dismisses. Both
                            // screens receive mArgsBundle.
                            switch (which) {
                                case 0:
                                    BasePasswordLoginPresenter.this.showView("qihoo_account_sms_phone_login_view", mArgsBundle);
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    BasePasswordLoginPresenter.this.showView("qihoo_account_find_pwd", mArgsBundle);
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    },
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_sms_login),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_find_pwd),
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_cancel));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The error dialog may still be open when the presenter is destroyed, so it is closed
        // here.
        CloseDialogUtil.
                closeDialogsOnDestroy(mLoginErrorDialog);
    }
}
