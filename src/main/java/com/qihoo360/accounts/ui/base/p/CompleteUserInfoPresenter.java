/*
 * Drives the screen where a user who signed in through another platform either skips this step or
 * supplies a phone number, an SMS code and, when needed, a captcha and a password; the login then
 * finishes through the CommonAccount.oauthLogin RPC. onCreate reads the launch arguments and wires
 * the view callbacks. Leaving the phone field runs an account-existence check that decides whether
 * the password field shows, and the send button requests an SMS code. The complete and jump
 * buttons both go through doSetUserInfo, with skip_fill "0" or "1". Calls share the selected
 * country, the vt token from an SMS send, the downloaded captcha and one pending flag per request
 * kind; each flag is set when its request starts and cleared by its callback or its dialog
 * timeout, so repeated taps start no second request. A successful login reply goes to a lazily
 * created LoginResultInterceptor, which also receives forwarded activity results.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.CoreConstant;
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
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter bound to an ICompleteUserInfoView; mView and mActivity come from the base class and
 * are used throughout.
 */
public class CompleteUserInfoPresenter extends BaseLoginPresenter<ICompleteUserInfoView> {

    /**
     * Bundle keys written by generateArgs and read back in onCreate, so both sides must use the
     * same strings.
     */
    private static final String KEY_ACCESS_TOKEN = "_quc_subpage_access_token";
    private static final String KEY_OPEN_ID = "_quc_subpage_open_id";
    private static final String KEY_PLATFORM_NAME = "_quc_subpage_platform_name";
    private static final String KEY_MUST_SET_INFO = "_quc_subpage_must_set_info";

    private String mAccessToken;
    private String mOpenId;
    /**
     * Defaults for head_type and fields; onCreate overwrites both and restores these same defaults
     * when the arguments lack them.
     */
    private String mHeadType = "s";
    private String mFields
            = "qid,username,nickname,loginemail,head_pic,mobile";

    private String mPlatformName;
    /**
     * Token from the last successful SMS send; it goes with the next SMS request and with the
     * oauthLogin call, and is cleared when the full phone number changes.
     */
    private String mVt;

    /**
     * Each pending flag pairs with its dialog: it is set when the request starts and cleared by
     * the callback, by the matching close method or by the dialog timeout.
     */
    private boolean mSetUserInfoPending;
    private AccountCustomDialog mSetUserInfoDialog;

    private boolean mCaptchaPending;
    /**
     * Non-null only after a captcha image was downloaded and decoded; while it is set, SMS sends
     * and the completion form validate and send the captcha text.
     */
    private CaptchaData mCaptcha;

    private boolean mSendAgainPending;
    private AccountCustomDialog mSendAgainDialog;

    private LoginResultInterceptor mLoginResultInterceptor;

    private String mSkipFill;

    // 国家/地区
    private Country mCountry;
    /**
     * Country code plus phone number used for the last SMS send; it is compared with the next one
     * to decide whether vt still applies.
     */
    private String mOldPhoneNumber;

    /**
     * Phone number as typed when oauthLogin was sent, used as the display name on success.
     */
    private String mSetUserPhoneNumber;

    // 是否支持海外手机注册登录
    private boolean mSupportOversea;

    /**
     * Guards doCheckPwd so repeated focus changes do not start overlapping existence checks.
     */
    private boolean mCheckPwdPending = false;

    /**
     * Whether the password field is shown; when true, doSetUserInfo validates the password and
     * verifies it with CheckPwd before logging in.
     */
    private boolean mIsShowPwdLayout = false;

    // 超时，关闭弹窗.
    // 发送验证码接口成功/失败回调onSmsCodeSuccess/onSmsCodeError也会关闭弹窗.
    private final AccountCustomDialog.ITimeoutListener mSendAgainDialogTimeoutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    // Clearing the flag lets the user tap send again when the dialog times out
                    // before any callback arrives.
                    dialog.dismiss();
                    mSendAgainPending = false;
                }
            };

    /**
     * Builds the launch arguments for this screen; onCreate reads these keys back from the Bundle
     * it receives.
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean mustSetInfo,
                                      String platformName) {
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putString(KEY_OPEN_ID, openId);
        args.putString(KEY_PLATFORM_NAME, platformName);
        args.putBoolean(KEY_MUST_SET_INFO, mustSetInfo);
        return args;
    }

    private final AccountCustomDialog.ITimeoutListener mSetUserInfoTimeoutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    // A timeout re-enables the complete and jump buttons even though the request
                    // may still be running.
                    dialog.dismiss();
                    mSetUserInfoPending = false;
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default country must be set before any phone check, because every validation and
        // request uses its pattern or code.
        mCountry = CountrySelectUtil.getDefaultCountry(mActivity);

        initView();
        // The arguments arrive as the Bundle passed to onCreate; missing keys yield null strings
        // and false booleans.
        Bundle args = savedInstanceState;
        mAccessToken = args.getString(KEY_ACCESS_TOKEN);
        mOpenId = args.getString(KEY_OPEN_ID);
        mPlatformName = args.getString(KEY_PLATFORM_NAME);
        mHeadType = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(mHeadType)) {
            mHeadType = "s";
        }
        // The field list falls back from oauth_user_info_fields to user_info_fields to the
        // built-in list, taking the first non-empty value.
        mFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(mFields)) {
            mFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(mFields)) {
            mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // 是否显示跳过按钮.
        mSkipFill = args.getString("socialize_login_set_userinfo");
        // The jump button hides when socialize_login_set_userinfo is "2" or when the caller
        // requires the info; for example, "1" with mustSetInfo false leaves it visible, while any
        // value with mustSetInfo true hides it.
        int jumpBtnShow = "2".equals(mSkipFill) ? View.GONE : View.VISIBLE;
        jumpBtnShow = args.getBoolean(KEY_MUST_SET_INFO, false) ? View.GONE : jumpBtnShow;
        // 显示海外手机号注册的切换入口
        mSupportOversea = args.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(mSupportOversea);

        mView.setJumpBtnVisibility(jumpBtnShow);
    }

    private void initView() {
        // Leaving the phone field triggers the account-existence check that toggles the password
        // field.
        mView.setPhoneFocusChangeListener(new UserActionCallback() {
            @Override
            public void call() {
                doCheckPwd();
            }
        });
        mView.setSendSmsCodeListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendAgain();
            }

        });
        // Complete and jump share one path: "0" validates and sends the phone details, and "1"
        // sends only the platform credentials.
        mView.setCompleteUserInfoListener(new UserActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("0");
            }
        });
        mView.setJumpClickListener(new UserActionCallback() {
            @Override
            public void call() {
                doSetUserInfo("1");
            }
        });
        mView.setSelectCountryListener(new UserActionCallback() {
            @Override
            public void call() {
                // The chosen country comes back through onActivityResult with this request code.
                showView("qihoo_account_select_country", null,
                        CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 完善信息弹窗
    public void showSetUserInfoDialog() {
        // The flag is set before the dialog shows, so doSetUserInfo rejects further taps until the
        // request ends or the dialog times out.
        mSetUserInfoPending = true;
        mSetUserInfoDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9,
                mSetUserInfoTimeoutListener);
    }

    // 关闭完善信息弹窗
    public void closeSetUserInfoDialog() {
        mSetUserInfoPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSetUserInfoDialog);
    }

    /**
     * 完成或跳过设置用户信息
     *
     * @param skipFill "0" 设置用户信息，"1" 跳过设置用户信息.
     */
    private void doSetUserInfo(String skipFill) {
        // The keyboard is hidden even when the call returns early because a request is already
        // running.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSetUserInfoPending) {
            return;
        }

        // Base parameters common to both completing and skipping.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", mPlatformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", mAccessToken);
        params.put("openid", mOpenId);
        params.put("head_type", mHeadType);
        params.put("fields", mFields);
        if (skipFill.equals("0")) {
            String phone = mView.getPhoneNumber();

            // Each failed check returns early, with no request sent and no dialog shown.
            if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, mCountry.getPattern())) {
                return;
            }

            // The captcha is checked only when it is visible and one has been downloaded.
            if (mView.isCaptchaVisiable()) {
                String captcha = mCaptcha != null ? mView.getCaptcha() : "";
                if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                    return;
                }
            }

            String smsCode = mView.getSmsCode();
            if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
                return;
            }

            String password = mView.getPassword();

            // Password rules apply only after the existence check or an earlier oauthLogin reply
            // has shown the password field.
            if (mIsShowPwdLayout) {
                if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
                    return;
                }
            }

            // The mobile value joins the country code and the typed number with no separator, the
            // same form used for the SMS send and the existence check.
            params.put("mobile", mCountry.getCountryCode() + phone);

            if (!TextUtils.isEmpty(password)) {
                // Only the MD5 hash of a non-empty password is sent; an empty password adds no
                // key.
                params.put("password", MD5Util.getMD5code(password));
            }

            params.put("smscode", smsCode);
            // vt is present only after a successful SMS send to this same number.
            if (!TextUtils.isEmpty(mVt)) {
                params.put("vt", mVt);
            }
        }

        // The dialog opens before either branch, so CheckPwd and oauthLogin both run under the
        // pending flag.
        showSetUserInfoDialog();
        // With the password field showing, the password is verified first and oauthLogin runs only
        // from its success callback; skipping never checks it.
        if (mIsShowPwdLayout && skipFill.equals("0")) {
            ICheckPwdListener iCheckPwdListener = new ICheckPwdListener() {
                @Override
                public void onSuccess() {
                    doRealSetUserInfo(params);
                }

                @Override
                public void onError(int errorClazz, int errorCode, String errorMessage) {
                    mSetUserInfoPending = false;
                    closeSetUserInfoDialog();
                    ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                            errorClazz,
                            errorCode, errorMessage));
                }
            };
            new CheckPwd(mActivity, ClientAuthKey.getInstance(),
                    iCheckPwdListener).check(mView.getPhoneNumber(), mView.getPassword());
        } else {
            doRealSetUserInfo(params);
        }
    }

    /**
     * Sends the collected parameters to CommonAccount.oauthLogin; the reply reaches
     * mSetUserInfoListener as an RpcAuthInfo.
     */
    private void doRealSetUserInfo(Map<String, String> params) {
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), mSetUserInfoListener);

        // Read at send time and used by the success callback as the display name.
        mSetUserPhoneNumber = mView.getPhoneNumber();

        rpc.request("CommonAccount.oauthLogin", params, null, null,
                new QucRpc.RpcParserListener() {

                    @Override
                    public RpcResponseInfo parser(String json) {
                        RpcAuthInfo item = new RpcAuthInfo();
                        // A reply that RpcAuthInfo cannot parse yields null.
                        if (item.from(json)) {
                            return item;
                        }

                        return null;
                    }
                });
    }

    private final IQucRpcListener mSetUserInfoListener = new IQucRpcListener() {
        @Override
        public void onRpcSuccess(RpcResponseInfo info) {
            mSetUserInfoPending = false;
            RpcAuthInfo item = (RpcAuthInfo) info;

            // An empty access token in the reply is the branch that finishes login; a non-empty
            // one instead reveals the password field and leaves the user on this screen.
            if (TextUtils.isEmpty(item.getAccessToken())) {
                UserTokenInfo userTokenInfo = item.getUserInfo();
                String phoneNumber = mSetUserPhoneNumber;
                // Display-name order is the phone typed at send time, then the nickname, then the
                // username; for example, with no phone and an empty nickname, the username is
                // used.
                if (TextUtils.isEmpty(phoneNumber)) {

                    if (TextUtils.isEmpty(userTokenInfo.mNickname)) {
                        phoneNumber = userTokenInfo.mUsername;
                    } else {
                        phoneNumber = userTokenInfo.mNickname;
                    }
                }
                userTokenInfo.u = phoneNumber;
                userTokenInfo.mPlatformName = mPlatformName;

                // 存储最后一次登录的平台
                LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
                saver.saveData(mPlatformName);

                closeSetUserInfoDialog();
                // The interceptor is created once and reused, and onActivityResult forwards
                // results to it.
                if (mLoginResultInterceptor == null) {
                    mLoginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoPresenter.this);
                }

                mLoginResultInterceptor.dealLoginResult(userTokenInfo);
            } else {
                mIsShowPwdLayout = true;
                mView.showPasswordView(mIsShowPwdLayout);
                closeSetUserInfoDialog();
            }
        }

        @Override
        public void onRpcError(int errorClazz, int errorCode, String errorMessage,
                               RpcResponseInfo info) {
            // Errors close the dialog and go to the base class's handleLoginError.
            closeSetUserInfoDialog();
            handleLoginError(errorClazz, errorCode, errorMessage, null, 0);
        }
    };

    private void doCheckPwd() {
        // Skips when a check is already running or the view is gone; an invalid number is dropped
        // without a toast.
        if (mCheckPwdPending || mView == null) {
            return;
        }
        final String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValidNoToast(mActivity, phoneNumber, mCountry.getPattern())) {
            return;
        }

        mCheckPwdPending = true;

        IQucRpcListener iQucRpcListener = new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                mCheckPwdPending = false;

                // errno 0 shows the password field, and any other errno hides it.
                if (info.errno == 0) {
                    mIsShowPwdLayout = true;
                } else {
                    mIsShowPwdLayout = false;
                }
                mView.showPasswordView(mIsShowPwdLayout);
            }

            @Override
            public void onRpcError(int errorClazz, int errorCode, String errorMessage, RpcResponseInfo info) {
                mCheckPwdPending = false;
                // 账号已存在时隐藏密码框
                if (errorCode == ERROR_ACCOUNT_EXIST) {
                    mIsShowPwdLayout = false;
                    if (mView != null) {
                        mView.showPasswordView(mIsShowPwdLayout);
                    }
                }
            }
        };
        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), iQucRpcListener);
        final Map<String, String> params = new HashMap<String, String>() {
            {
                // The account is queried in full form, country code plus number, with type "2".
                put("account", mCountry.getCountryCode() + phoneNumber);
                put("type", "2");
            }
        };
        qucRpc.request("CommonAccount.checkAccountExist", params, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING);

    }

    /**
     * Error code matched in the existence check's error callback.
     */
    private final int ERROR_ACCOUNT_EXIST = 1037;

    private final ICaptchaListener mCaptchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            mCaptchaPending = false;
            handleCaptchaSuccess(data);
        }

        @Override
        public void onCaptchaError(int error) {
            mCaptchaPending = false;
            handleCaptchaError(error);
        }
    };

    /**
     * Only one captcha download runs at a time; the refresh action on the shown image calls back
     * here.
     */
    private final void doCommandDownCaptcha() {
        if (mCaptchaPending) {
            return;
        }

        mCaptchaPending = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), mCaptchaListener).getCaptcha();
    }

    private final void handleCaptchaSuccess(CaptchaData data) {
        mCaptcha = data;

        byte[] array = data.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            // Sets the bitmap density to 240 dpi, so the image scales by that density when drawn.
            bitmap.setDensity(240);
            if (mView != null) {
                mView.showCaptcha(bitmap, new UserActionCallback() {
                    @Override
                    public void call() {
                        doCommandDownCaptcha();
                    }
                });
            }
        } catch (Throwable t) {
            // Any decode failure clears mCaptcha, including a null bitmap that makes setDensity
            // throw, so later checks skip the captcha.
            mCaptcha = null;
        }
    }

    private final void handleCaptchaError(int error) {
        // Captcha errors are shown as a toast under a fixed error class with no server message.
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002,
                error, ""));
    }

    private final ISendSmsCodeListener mSendSmsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            closeSendDialog();

            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // The vt from this send is kept for the next send and for oauthLogin.
            mVt = result.vt;

            // Clearing the captcha means the next send goes without one unless the server asks
            // again.
            mCaptcha = null;
            if (mView != null) {
                mView.showSmsCountdown();
            }
        }

        @Override
        public void onSmsCodeError(int errorClazz, int errorCode, String errorMessage) {
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errorClazz,
                    errorCode, errorMessage));
        }


        @Override
        public void onSmsCodeNeedCaptcha() {
            closeSendDialog();
            doCommandDownCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            // A wrong captcha fetches a fresh image as well as showing an error.
            closeSendDialog();
            doCommandDownCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));

        }

    };

    /**
     * 发送验证码
     */
    private void doCommandSendAgain() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mSendAgainPending) {
            return;
        }

        String phoneNumber = mView.getPhoneNumber();

        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, mCountry.getPattern())) {
            return;
        }

        // Without a downloaded captcha, both the captcha text and its sc value are empty strings.
        String captcha = mCaptcha != null ? mView.getCaptcha() : "";
        String sc = mCaptcha != null ? mCaptcha.sc : "";

        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        if (mCaptcha != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        // The flag and dialog are set only after validation passes, so a failed check leaves
        // sending available.
        mSendAgainPending = true;

        mSendAgainDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                4,
                mSendAgainDialogTimeoutListener);

        SendSmsCode sendAgain = new SendSmsCode.Builder(mActivity)
                .clientAuthKey(ClientAuthKey.getInstance())
                .smsScene("12")
                .condition("0")
                .listener(mSendSmsCodeListener).build();

        // 手机号变化，vt重置
        String number = mCountry.getCountryCode() + phoneNumber;
        // Changing the number drops vt: sending to one number and then another starts the second
        // send with no vt, while resending to the same number keeps it.
        if (TextUtils.isEmpty(mOldPhoneNumber) || !number.equals(mOldPhoneNumber)) {
            mOldPhoneNumber = number;
            mVt = null;
        }

        // mOldPhoneNumber now equals the full number just built.
        sendAgain.send(mOldPhoneNumber, sc, captcha, mVt);
    }

    private final void closeSendDialog() {
        mSendAgainPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendAgainDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the interceptor first, once a login reply has created it.
        if (mLoginResultInterceptor != null) {
            mLoginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
        // A country result is applied only when overseas numbers are enabled; otherwise the
        // default country stays.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK
                && mSupportOversea) {
            // 选择国家的返回结果
            mCountry = (Country) data.getParcelableExtra("data");
            mView.showCountry(mCountry.getCountryCode(),
                    mCountry.getCountryName());
        }
    }

    @Override
    public void onDestroy() {
        if (mView != null) {
            // Removes the focus callback before teardown so no existence check starts from it.
            mView.setPhoneFocusChangeListener(null);
        }

        // Both dialogs are closed whether or not their requests finished.
        CloseDialogUtil.closeDialogsOnDestroy(mSetUserInfoDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mSendAgainDialog);
        super.onDestroy();
    }
}
