/*
 * Collects login UI options through chained setters and produces them as one Bundle of string
 * keys. Some options live in fields whose defaults the constructor sets; they are copied into the
 * Bundle only when build runs createDefaultBundle. Titles, backgrounds, display flags, auto-SMS
 * data, license URLs and request params go into the Bundle at once. build returns the same Bundle
 * object every time, so setters called after build still change a Bundle already handed out.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * 外部设定的各模块的样式配置
 */
public class AccountLoginParamsBuilder {

    /**
     * These field-backed options have no effect on the Bundle until build is called.
     */
    private String mFirstPage;
    private int mHasEmailRegister;
    private int mEmailType;
    private boolean mSaveLastLogin;
    private boolean mSupportOversea;
    private String mCompleteUserInfo;
    private String mHeadIconSize;
    private String mUserInfoFields;
    private String mOauthLoginFields;
    private Bundle mBundle;

    /**
     * Defaults: the SMS phone login view as first page, add_email 0xFF, last-account saving and
     * oversea support on, completeUserInfo "0", head size "q", and the same field list for user
     * info and third-party login.
     */
    public AccountLoginParamsBuilder() {
        mFirstPage = "qihoo_account_sms_phone_login_view";
        mHasEmailRegister = 0xFF;
        mEmailType = 0xFF00;
        mSaveLastLogin = true;
        mSupportOversea = true;
        mCompleteUserInfo = "0";
        mHeadIconSize = "q";
        mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        mOauthLoginFields = "qid,username,nickname,loginemail,head_pic,mobile";
        mBundle = new Bundle();
    }

    /**
     * 写入默认配置项
     */
    private void createDefaultBundle() {
        // 首页
        mBundle.putString("qihoo_account_first_page", mFirstPage);
        // 是否开启注册邮箱
        mBundle.putInt("add_email", mHasEmailRegister);
        // 邮箱类型
        if (mHasEmailRegister == 0xFF00) {
            // Written only when add_email is exactly 0xFF00. With the default 0xFF the key is
            // absent, so emailType matters only after hasEmailRegister(0xFF00). For example,
            // hasEmailRegister(0xFF00).emailType(5) puts add_email 0xFF00 and add_email_type 5.
            mBundle.putInt("add_email_type", mEmailType);
        }
        // 是否保存最近一次登录
        mBundle.putBoolean("show_last_account", mSaveLastLogin);
        // 是否支持国际化
        mBundle.putBoolean("support_oversea_type", mSupportOversea);
        // 是否设置用户信息
        mBundle.putString("socialize_login_set_userinfo", mCompleteUserInfo);
        // 头像尺寸
        mBundle.putString("user_head_icon_size", mHeadIconSize);
        // 返回用户信息字段
        mBundle.putString("user_info_fields", mUserInfoFields);
        // 第三方返回用户信息字段
        mBundle.putString("oauth_user_info_fields", mOauthLoginFields);
    }

    /**
     * 设置首页显示的view
     *
     * @param page
     */
    public AccountLoginParamsBuilder firstPage(String page) {
        // Null or empty keeps the current page, so this setter cannot clear the default.
        if (!TextUtils.isEmpty(page)) {
            mFirstPage = page;
        }
        return this;
    }

    /**
     * 是否有邮箱注册
     *
     * @param type
     * @return
     */
    public AccountLoginParamsBuilder hasEmailRegister(int type) {
        // 是否开启注册邮箱 默认为 0xFF
        mHasEmailRegister = type;
        // Any value is stored unchecked. Only 0xFF00 also makes build write add_email_type.
        return this;
    }

    /**
     * 设置邮箱类型
     *
     * @param type
     * @return
     */
    @Deprecated
    public AccountLoginParamsBuilder emailType(int type) {
        // Has no effect on the Bundle unless add_email is 0xFF00 when build runs.
        mEmailType = type;
        return this;
    }

    /**
     * 设置本地存储上次登录方式
     *
     * @param save
     * @return
     */
    public AccountLoginParamsBuilder saveLastLogin(boolean save) {
        mSaveLastLogin = save;
        return this;
    }

    /**
     * 设置是否国际化
     *
     * @param support
     * @return
     */
    @Deprecated
    public AccountLoginParamsBuilder supportOversea(boolean support) {
        mSupportOversea = support;
        return this;
    }

    /**
     * 社会化登录后是否设置用户信息
     *
     * @param set
     * @return
     */
    public AccountLoginParamsBuilder completeUserInfo(String set) {
        if (!TextUtils.isEmpty(set)) {
            // Null or empty is ignored, and the previous value ("0" by default) stays.
            mCompleteUserInfo = set;
        }
        return this;
    }

    /**
     * 头像尺寸
     *
     * @param size 头像返回的尺寸，默认 "q"
     * @return
     */
    public AccountLoginParamsBuilder headIconSize(String size) {
        // Follows the same rule: with no non-empty size given, "q" remains.
        if (!TextUtils.isEmpty(size)) {
            mHeadIconSize = size;
        }
        return this;
    }

    /**
     * 返回用户信息字段
     *
     * @param fields userinfo interface fields param
     * @return
     */
    @Deprecated
    public AccountLoginParamsBuilder userInfoFields(String fields) {
        if (!TextUtils.isEmpty(fields)) {
            mUserInfoFields = fields;
        }
        return this;
    }

    /**
     * 第三方返回用户信息字段
     *
     * @param fields userinfo interface fields param
     * @return
     */
    @Deprecated
    public AccountLoginParamsBuilder oauthLoginFields(String fields) {
        if (!TextUtils.isEmpty(fields)) {
            mOauthLoginFields = fields;
        }
        return this;
    }

    /*
     * start to设置标题、背景、是否全屏、版权 license 等
     */

    /**
     * 设置手机号验证码登录页面的标题
     *
     * @param loginSmsCodeTitle
     * @return
     */
    public AccountLoginParamsBuilder smsCodeLoginTitle(String loginSmsCodeTitle) {
        // Only null is skipped, so an empty string is stored and replaces any earlier title. The
        // other title setters below follow the same rule. The background setters differ: they also
        // skip empty strings.
        if (loginSmsCodeTitle == null) return this;
        mBundle.putString("qihoo_account_phone_login_page_title", loginSmsCodeTitle);
        return this;
    }

    /**
     * 设置360账号登录页面的标题
     *
     * @param loginTitle
     * @return
     */
    public AccountLoginParamsBuilder accountLoginTitle(String loginTitle) {
        if (loginTitle == null) return this;
        mBundle.putString("qihoo_accounts_account_login_title", loginTitle);
        return this;
    }

    /**
     * 设置手机密码登录页页面的标题
     *
     * @param loginPhoneTitle
     * @return
     */
    public AccountLoginParamsBuilder phonePwdLoginTitle(String loginPhoneTitle) {
        if (loginPhoneTitle == null) return this;
        mBundle.putString("qihoo_accounts_phone_pwd_login_title", loginPhoneTitle);
        return this;
    }

    /**
     * 设置绑定手机号页面的标题
     *
     * @param bindMobileTitle
     * @return
     */
    public AccountLoginParamsBuilder bindMobileTitle(String bindMobileTitle) {
        if (bindMobileTitle == null) return this;
        mBundle.putString("qihoo_account_bind_mobile_page_title", bindMobileTitle);
        return this;
    }

    /**
     * 设置绑定手机号输入框上方的提示文字
     *
     * @param topTips
     * @return
     */
    public AccountLoginParamsBuilder bindMobileSubTitle(String topTips) {
        if (topTips == null) return this;
        mBundle.putString("qihoo_account_bind_mobile_top_tips", topTips);
        return this;
    }

    /**
     * 设置直发登录-选择账户页面标题
     *
     * @param title
     * @return
     */
    public AccountLoginParamsBuilder passiveLoginTitle(String title) {
        if (title == null) return this;
        mBundle.putString("qihoo_accounts_passive_login_title", title);
        return this;
    }

    /**
     * 设置直发登录-选择账户页面副标题
     *
     * @param subTitle
     * @return
     */
    public AccountLoginParamsBuilder passiveLoginSubTitle(String subTitle) {
        if (subTitle == null) return this;
        mBundle.putString("qihoo_accounts_passive_login_sub_title", subTitle);
        return this;
    }

    /**
     * 手机注册标题
     *
     * @param title
     * @return
     */
    public AccountLoginParamsBuilder mobileRegisterTitle(String title) {
        if (title == null) return this;
        mBundle.putString("qihoo_account_mobile_register_page_title", title);
        return this;
    }

    /**
     * 邮箱注册标题
     *
     * @param title
     * @return
     */
    public AccountLoginParamsBuilder emailRegisterTitle(String title) {
        if (title == null) return this;
        mBundle.putString("qihoo_account_email_register_page_title", title);
        return this;
    }

    /**
     * 手机验证码登录标题背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder smsCodeLoginTitleBackground(String background) {
        // Null and empty are both ignored, leaving any earlier background in place. The return
        // inside the if gives the same result as the one after it.
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_sms_login_title_bar_background", background);
            return this;
        }
        return this;
    }

    /**
     * 360登录标题背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder accountLoginTitleBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_360_login_title_bar_background", background);
            return this;
        }
        return this;
    }

    /**
     * 手机号密码登录标题背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder phonePwdLoginTitleBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_phone_login_title_bar_background", background);
            return this;
        }
        return this;
    }

    /**
     * 手机号注册标题 背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder mobileRegisterTitleBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_mobile_register_title_bar_background", background);
            return this;
        }
        return this;
    }

    /**
     * 邮箱注册标题背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder emailRegisterTitleBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_email_register_title_bar_background", background);
            return this;
        }
        return this;
    }

    /**
     * 绑定手机号标题背景
     *
     * @param background
     * @return
     */
    public AccountLoginParamsBuilder bindMobileTitleBackground(String background) {
        if (!TextUtils.isEmpty(background)) {
            mBundle.putString("qihoo_account_bind_mobile_title_bar_background", background);
            return this;
        }
        return this;
    }


    /**
     * 是否全屏显示
     *
     * @param fullScreen
     * @return
     */
    public AccountLoginParamsBuilder isFullScreen(boolean fullScreen) {
        // Written straight into the Bundle; a later call overwrites the earlier value.
        mBundle.putBoolean("qihoo_account_is_full_page", fullScreen);
        return this;
    }

    /**
     * 是否隐藏关闭按钮
     *
     * @param isHideCloseImg
     * @return
     */
    public AccountLoginParamsBuilder isHideCloseImg(boolean isHideCloseImg) {
        mBundle.putBoolean("qihoo_account_is_hide_close_img", isHideCloseImg);
        return this;
    }

    /**
     * 是否隐藏状态栏
     *
     * @param isHideStatusBar
     * @return
     */
    public AccountLoginParamsBuilder isHideStatusBar(boolean isHideStatusBar) {
        mBundle.putBoolean("qihoo_account_is_hide_status_bar", isHideStatusBar);
        return this;
    }

    /**
     * 隐藏账户密码登录页面
     *
     * @param isHideAccountLogin
     * @return
     */
    public AccountLoginParamsBuilder isHideAccountLogin(boolean isHideAccountLogin) {
        mBundle.putBoolean("qihoo_account_is_hide_account_login", isHideAccountLogin);
        return this;
    }

    /**
     * 是否只支持 手机登录
     *
     * @param onlyPhoneLogin
     * @return
     */
    public AccountLoginParamsBuilder isOnlyPhoneLogin(boolean onlyPhoneLogin) {
        mBundle.putBoolean("qihoo_account_is_only_phone_login", onlyPhoneLogin);
        return this;
    }

    /**
     * 是否支持横屏，不强制横屏。
     * <p>
     * 需要强制横屏请使用{@link AccountLoginParamsBuilder#isSupportAndForceLandscape(boolean, boolean) }
     *
     * @param supportLandscape
     * @return
     */
    public AccountLoginParamsBuilder isSupportLandscape(boolean supportLandscape) {
        // Always writes force as false, so it undoes an earlier isSupportAndForceLandscape(true,
        // true).
        return isSupportAndForceLandscape(supportLandscape, false);
    }

    /**
     * 是否支持横屏，是否强制横屏
     *
     * @param supportLandscape true:支持横屏; false:不支持横屏
     * @param forceLandscape   true: 强制横屏 ; false: 不强制
     * @return
     */
    public AccountLoginParamsBuilder isSupportAndForceLandscape(boolean supportLandscape, boolean forceLandscape) {
        // Both keys are written together on every call.
        mBundle.putBoolean("qihoo_account_is_support_landscape", supportLandscape);
        mBundle.putBoolean("qihoo_account_is_force_landscape", forceLandscape);
        return this;
    }

    /**
     * 自动发送短信验证码接口，只支持中国手机号
     *
     * @param phoneNumber 手机号码
     */
    public AccountLoginParamsBuilder autoSendSMSOnlyChina(String phoneNumber, boolean checkToAgree) {
        // Passes a null country, and that null is still stored under the country key.
        return autoSendSMS(phoneNumber, null, checkToAgree);
    }

    /**
     * 自动发送短息验证码的接口
     *
     * @param phoneNumber
     * @param country     手机号所属国家信息，可为 null
     */
    public AccountLoginParamsBuilder autoSendSMS(String phoneNumber, Country country, boolean checkToAgree) {
        // The phone number is stored as given, including null or empty.
        mBundle.putString("_quc_subpage_auto_login_account", phoneNumber);
        mBundle.putParcelable("_quc_subpage_auto_login_country", country);
        mBundle.putBoolean("_quc_subpage_auto_login", checkToAgree);
        return this;
    }

    /**
     * 设置服务条款和隐私政策链接
     *
     * @param licenseUrl "服务条款"
     * @param privacyUrl "隐私政策"
     * @return
     */
    public AccountLoginParamsBuilder setLicenseAndPrivacyUrl(String licenseUrl, String privacyUrl) {

        // Each URL is written only when it is non-empty, so an empty argument leaves an earlier
        // URL in place.
        if (!TextUtils.isEmpty(licenseUrl)) {
            mBundle.putString("qihoo_account_license_url", licenseUrl);
        }

        if (!TextUtils.isEmpty(privacyUrl)) {
            mBundle.putString("qihoo_account_privacy_url", privacyUrl);
        }

        // Set to true on every call, even when both URLs are empty and neither URL key was
        // written.
        mBundle.putBoolean("white_url", true);

        return this;
    }

    /**
     * 自定义网络请求局部参数
     *
     * @param requestParams 局部参数
     * @return
     */
    public AccountLoginParamsBuilder customeRequestParams(Bundle requestParams) {
        // A null argument is stored as a null entry under this key.
        mBundle.putBundle("qihoo_account_custome_request_params", requestParams);
        return this;
    }

    /**
     * 构建Bundle
     *
     * @return
     */
    public Bundle build() {
        // Field-backed keys are rewritten from the current field values on each call; their names
        // differ from the directly written keys. Once add_email_type has been written it stays,
        // even if a later build has add_email other than 0xFF00.
        createDefaultBundle();
        return mBundle;
    }
}
