/*
 * Shows the screen where a user confirms a scanned QR-code login and serves as the view for
 * QrcodeOkPresenter. The presenter reads the launch extras and reports the scan, then calls back
 * into one of the show methods here to choose a state. Each state reveals the content layout, sets
 * the avatar mask and the message text, and rebinds the single bottom button to a new action, so
 * the last state shown decides what a tap does. Moves to the login or phone-binding pages reuse
 * the launch extras, and activity results go back to the presenter.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.QrcodeOkPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;

/**
 * 二维码确认登录页面
 */
public class QrcodeOkActivity extends Activity implements IQrcodeOKView, OnClickListener {

    /**
     * Created in onCreate before initViews runs, because initViews already calls showUserNameStr
     * on it; onClick, onDestroy and onActivityResult all delegate to it.
     */
    private QrcodeOkPresenter mOkPresenter;

    private ProgressBar mProgressBar;
    private View mQrContentView;
    private ImageView mUserAvatar, mAvatarMask;
    private View mOptLayoutView;
    private TextView mAccountNameTV;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflater.Factory factory = inflater.getFactory();
        // Must happen before setContentView so that inflating the layout goes through
        // QihooAccountFactory; the previous factory is handed to it.
        inflater.setFactory(new QihooAccountFactory(factory));//使用自定义的Factory
        setContentView(R.layout.activity_qrcode_ok);


        Bundle data = getIntent().getExtras();
        // The custom-parameter bundle sets the alert UI version before any view is built.
        Bundle customParams = data.getBundle("qihoo_account_custome_request_params");
        // 取配置的UI样式
        AlertUiVersion.setAlertUiVersion(customParams);


        // Runs before the presenter is built, so the language is already stored in ClientAuthKey
        // when the presenter starts its work.
        setLanguage();

        mOkPresenter = new QrcodeOkPresenter(this, this);

        //初始化需要的数据
        mOkPresenter.initData(getIntent().getExtras());

        //初始化控件
        initViews();

        // Called only after initViews, so that view callbacks triggered by the scan notice find
        // every view field assigned.
        mOkPresenter.notifyQrcodeScanned();
        //沉浸式状态
        StatusBarUtils.setStatusBarBackground(this);
    }

    /**
     * 初始化各种控件
     */
    private void initViews() {

        //标题
        TextView topTitle = (TextView) findViewById(R.id.qihoo_accounts_top_title);
        topTitle.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_scan_login));

        //返回按钮
        findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(this);
        //右按钮
        findViewById(R.id.qihoo_accounts_top_right).setVisibility(View.GONE);

        //上面的进度条布局
        mProgressBar = (ProgressBar) findViewById(R.id.qihoo_accounts_horizonal_progressbar);

        //中间用户信息的布局，头像、提示下面布局
        mQrContentView = findViewById(R.id.qihoo_accounts_qrcode_content_layout);

        //头像
        mUserAvatar = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar);
        mAvatarMask = (ImageView) findViewById(R.id.qihoo_accounts_qrcode_avatar_mask);

        //下面的提示文字和操作按钮布局
        mOptLayoutView = findViewById(R.id.qihoo_accounts_qrcode_opt_layout);
        //提示文字
        mAccountNameTV = (TextView) findViewById(R.id.qihoo_accounts_remind_txt);
        // Placed after the avatar, mask and text views are looked up, so a view callback from it
        // can use them; mLoginBtn is still unassigned at this point.
        mOkPresenter.showUserNameStr();

        //操作按钮
        mLoginBtn = (Button) findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        // The activity's own onClick handles only the back id, so this button does nothing until a
        // show method gives it a new listener.
        mLoginBtn.setOnClickListener(this);
    }

    /**
     * 设置语言
     */
    private void setLanguage() {
        // The default stays in place when the resource lookup throws, because the exception is
        // swallowed.
        String lang = "zh_CN";
        try {
            lang = ResourceReadUtils.getString(this, com.qihoo360.accounts.ui.base.R.string.quc_lang);
        } catch (Exception e) {
        }
        ClientAuthKey.setQucLanguage(lang);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; the bottom button gets a separate listener from
        // each state.
        int id = v.getId();
        if (id == R.id.qihoo_accounts_top_back) {
            //点击了返回按钮
            this.mOkPresenter.cancelLogin();
        }
    }

    @Override
    public void showUserInfo(String userNameStr, QihooAccount account) {
        // A null account leaves the avatar, text and mask exactly as they were.
        if (account != null) {
            new QucImageLoader.Builder(this)
                    .setUrl(account.getAvatorUrl()) // 圆形头像
                    .toCircleImage(true)
                    .setImageView(mUserAvatar)
                    .create()
                    .loadImage();
            mAccountNameTV.setText(getShowUsernameString(userNameStr, account));
            ResourceReadUtils.setBackground(this, mAvatarMask, R.drawable.icon_user_head_default);
        }
    }

    @Override
    public void showLoading() {
        //加载中
        mOptLayoutView.setVisibility(View.GONE);
        mQrContentView.setVisibility(View.GONE);
        // The inverse of showContentView: the two content layouts are hidden while the progress
        // bar is shown.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        //内容
        mOptLayoutView.setVisibility(View.VISIBLE);
        mQrContentView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showOathView(String userNameStr, QihooAccount account) {
        //扫码登录确认页面
        showContentView();

        //头像和用户名
        showUserInfo(userNameStr, account);

        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_scan_confirm_login));
        // Replaces the listener from initViews, so a tap now asks the presenter to complete the QR
        // login.
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOkPresenter.doQrcodeLogin();
            }
        });
    }

    @Override
    public void showNotLoginView(final UserActionCallback callback) {
        //未登录
        showContentView();
        // Sets the background of the mask view only; any image already loaded into mUserAvatar is
        // left in place.
        loadDefaultAvatar(R.drawable.icon_user_default_head);
        mAccountNameTV.setText(getErrorMsg(R.string.qihoo_accounts_not_login));

        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_goto_login));
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback turns the button into a no-op for this state.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    private void loadDefaultAvatar(int resId) {
        ResourceReadUtils.setBackground(this, mAvatarMask, resId);
    }

    @Override
    public void showQrcodeExpire(final UserActionCallback callback) {
        //二维码过期
        showContentView();

        // The expired and other-error states share this icon and the re-scan label and differ only
        // in their message text.
        loadDefaultAvatar(R.drawable.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(R.string.qihoo_accounts_qrcode_expire));

        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showLackUserInfoView(String userNameStr, final UserActionCallback callback) {
        //用户信息缺失
        showContentView();

        loadDefaultAvatar(R.drawable.icon_user_complete_data);
        // The message comes as a ready string from the presenter rather than as a resource id.
        mAccountNameTV.setText(getErrorMsg(userNameStr));

        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_lack_user_info));
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showOtherErrorPage(String userNameStr, final UserActionCallback callback) {
        //其他错误
        showContentView();

        loadDefaultAvatar(R.drawable.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(userNameStr));

        mLoginBtn.setText(ResourceReadUtils.getString(this, R.string.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void toLoginPage(IAccountListener accountListener, int actionTag) {
        // 跳转登录界面
        AddAccountsUtils.startLogin(this, getIntent().getExtras(), accountListener, actionTag);
    }

    @Override
    public void toBindPhonePage(QihooAccount account, BindMobileActionCallback callback, int actionTag) {
        //跳转到绑定页面
        AddAccountsUtils.accountBindMobile(this, getIntent().getExtras(), callback, actionTag, account.mQ,
                account.mT);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the framework teardown in super.onDestroy.
        mOkPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips forwarding when no presenter exists, for example if onCreate did not get as far as
        // creating it.
        if (mOkPresenter != null) {
            mOkPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds two lines: the name in the username color, then the hint at 12dip in the tip color.
     * For example, an empty userNameStr falls back to account.getAccount(), giving that account
     * name, a newline and then the hint.
     */
    private SpannableStringBuilder getShowUsernameString(String userNameStr, QihooAccount account) {
        SpannableStringBuilder show = new SpannableStringBuilder("");
        appendString(show, TextUtils.isEmpty(userNameStr) ? account.getAccount() : userNameStr, R.color
                .qihoo_accounts_qr_code_username);
        show.append("\n");
        appendString(show, ResourceReadUtils.getString(this, R.string.qihoo_accounts_confirm_info_hint), R.color
                .qihoo_accounts_qr_code_tips_color, new AbsoluteSizeSpan(12, true));
        return show;
    }

    /**
     * Wraps an already-resolved message in the error color; the int overload below first resolves
     * a string resource.
     */
    private SpannableStringBuilder getErrorMsg(String errorMsg) {
        SpannableStringBuilder show = new SpannableStringBuilder("");
        appendString(show, errorMsg, R.color.qihoo_accounts_qr_code_error);
        return show;
    }

    private SpannableStringBuilder getErrorMsg(int errorMsgId) {
        SpannableStringBuilder show = new SpannableStringBuilder("");
        appendString(show, ResourceReadUtils.getString(this, errorMsgId), R.color.qihoo_accounts_qr_code_error);
        return show;
    }

    /**
     * The span covers only the newly appended text, from the old length up to the new one. For
     * example, appending "de" to "abc" colors indices 3 to 5. Because the span is
     * EXCLUSIVE_EXCLUSIVE, text appended later does not grow it.
     */
    private void appendString(SpannableStringBuilder spanBuilder, String text, int colorId) {
        int start = spanBuilder.length();
        spanBuilder.append(text);
        spanBuilder.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorId)), start, spanBuilder
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Like the three-argument overload, but it also attaches the given size span over the same
     * range. Each call needs a fresh span object, because setting an already attached span on the
     * same text moves it instead of copying it.
     */
    private void appendString(SpannableStringBuilder spanBuilder, String text, int colorId, AbsoluteSizeSpan span) {
        int start = spanBuilder.length();
        spanBuilder.append(text);
        spanBuilder.setSpan(new ForegroundColorSpan(ResourceReadUtils.getColor(this, colorId)), start, spanBuilder
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(span, start, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
