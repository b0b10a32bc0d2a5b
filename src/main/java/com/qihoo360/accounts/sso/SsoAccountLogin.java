/*
 * Offers existing SSO accounts on the login screen and logs in with the one the user picks. init
 * checks the first page, wraps the caller's listener in a ProxyAccountListener and starts a worker
 * thread that polls for accounts once a second, up to a shared attempt limit, then posts the
 * account dialog to the handler. A pick refreshes the user with the account's stored credentials,
 * and a LoginResultInterceptor routes the result back into this class. A cancel or an error
 * restarts polling, and onDestroy sets the stop flag that the worker and its posted task check.
 */
package com.qihoo360.accounts.sso;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.LoginResultInterceptor;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class SsoAccountLogin implements AccountListDialog.OnAccountClickListener,
		LoginResultInterceptor.IDealResultListener {

	private QihooSsoAPI mSsoApi;
	private AppViewActivity mActivity;

	private final String[] ENABLE_SSO_LOGIN = { "qihoo_account_sms_phone_login_view",
			"qihoo_account_login_view", "qihoo_account_phone_pwd_login_view",
			"qihoo_account_email_register", "qihoo_account_mobile_register" };

	private AccountListDialog mAccountListDialog;
	private LoginResultInterceptor mLoginResultInterceptor;
	private RefreshUser mRefreshUser;
	/**
	 * 获取sso帐号次数
	 */
	private int mGetAccountsTimes = 0;
	/**
	 * sso帐号信息
	 */
	private QihooAccount[] mAccount = null;
	/**
	 * Created on the constructing thread, so posted tasks run on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 起源。
	 */
	private final String SYNC_SSO_TAG = "2";
	/**
	 * scope请求头像的类型
	 */
	private String mHeadType = "s";
	/**
	 * scope获取用户信息字段
	 */
	private String mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
	/**
	 * 登录是否开始了
	 */
	private boolean mLoginPending = false;
	public Dialog mLoginingDialog;
	private Dialog mShowDialog;
	private ProxyAccountListener mProxyListener;
	private Thread mThread;
	private boolean mIsStop = false;

	public SsoAccountLogin(AppViewActivity activity) {
		mActivity = activity;
		mSsoApi = QihooSsoAPI.getInstance(mActivity);
	}

	public void init(Bundle data) {

		String firstView = data.getString("qihoo_account_first_page");

		boolean contains = false;
		for (String s : ENABLE_SSO_LOGIN) {
			if (s.equals(firstView)) {
				contains = true;
				break;
			}
		}
		// 首页不在列表中时，不弹出选择sso帐号信息。
		if (!contains) {
			// Returning here also leaves the bundle's listener unwrapped, so no SSO attach happens
			// on this path.
			return;
		}
		mHeadType = data.getString("user_head_icon_size");
		if (TextUtils.isEmpty(mHeadType)) {
			mHeadType = "s";
		}
		mUserInfoFields = data.getString("user_info_fields");
		if (TextUtils.isEmpty(mUserInfoFields)) {
			mUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
		}
		readSsoAccountInThread();

		//已经自定义监听回调，需要代理监听回调，将sso帐号添加到为是帐号数据库
		Serializable listener = data.getSerializable("qihoo_account_callback_listener");
		IAccountListener l = null;
		if (listener != null) {
			l = (IAccountListener) listener;
		}
		mProxyListener = new ProxyAccountListener(mSsoApi, l);
		// The bundle entry is overwritten, so code that reads the bundle later gets the proxy.
		data.putSerializable("qihoo_account_callback_listener", mProxyListener);
	}

	/**
	 * Each call starts a new thread, but the attempt counter is never reset, so all threads share
	 * one attempt limit.
	 */
	private void readSsoAccountInThread() {
		mIsStop = false;
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!mIsStop){
					getSsoAccounts();
				}
			}
		});
		mThread.start();

	}

	/**
	 * 获取sso帐号信息
	 */
	private void getSsoAccounts() {
		// The counter is checked before it is incremented, which allows six getAccounts calls over
		// the object's lifetime; after that, restarts from onCancel or onError do nothing.
		if (mGetAccountsTimes > 5) {
			return;
		}
		mGetAccountsTimes++;
		mAccount = mSsoApi.getAccounts();
		if (mAccount != null && mAccount.length > 0) {
			// The dialog has to be created on the handler's thread, not on this worker thread, and
			// not once onDestroy has stopped the scan.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsStop) {
						showSsoAccounts();
					}
				}
			});
		} else {
			try {
				// One-second wait between attempts; an interrupt from onDestroy ends it early, and
				// the stop flag then halts the recursion.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (!mIsStop){
				getSsoAccounts();
			}
			
		}
	}

	/**
	 * sso已存在帐号信息，弹窗供用户选择。
	 */
	private void showSsoAccounts() {
		// showDialog must run before setAccounts because it creates the list view and adapter. If
		// the activity is finishing, mShowDialog is null but the accounts are still set.
		mAccountListDialog = new AccountListDialog(mActivity);
		mShowDialog = mAccountListDialog.showDialog(mActivity);
		mAccountListDialog.setAccounts(Arrays.asList(mAccount));
		mAccountListDialog.setListener(this);
	}

	/**
	 * 用户选定所需要登录的sso帐号信息后，用username,q,t刷新用户信息。
	 */
	private void loginAccount(final QihooAccount account) {
		// Blocks a second pick while a refresh runs; closeLoading and onInvalidQT clear the flag.
		if (mLoginPending) {
			return;
		}
		mLoginPending = true;
		mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
				1, null);
		mRefreshUser = new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {

					@Override
					public void onRefreshError(int from, int errno, String msg) {
						closeLoading();
						ToastManager.getInstance().showToast(
								mActivity,
								ErrorMessageManager.getErrorMessage(mActivity,
										from, errno, msg));
					}

					@Override
					public void onRefreshSuccess(UserTokenInfo tokenInfo) {

						if (tokenInfo == null) {
							closeLoading();
							return;
						}

						// Closes the account list dialog, then lets the interceptor decide how the
						// token completes the login.
						CloseDialogUtil.closeDialogsOnCallback(mActivity, mShowDialog);
						if (mLoginResultInterceptor == null) {
							mLoginResultInterceptor = new LoginResultInterceptor(
									mActivity, SsoAccountLogin.this);
						}
						mLoginResultInterceptor.dealLoginResult(tokenInfo);
					}

					@Override
					public void onInvalidQT(int from, int errno, String msg) {
						// Clears the pending flag so the user can pick another account after the
						// toast.
						mLoginPending = false;
						closeLoading();
						ToastManager.getInstance().showToast(mActivity, msg);
						// 无效帐号，移除由账户
						mAccountListDialog.removeAccount(account);
					}

					@Override
					public void onInvalidQT(String msg) {

					}
				});

		// Tag and scene are set before refresh so they go with this request; head size and fields
		// come from init or their defaults.
		mRefreshUser.setSsoTag(SYNC_SSO_TAG);
		mRefreshUser.setGetUserInfoScene("sso_login");
		mRefreshUser.refresh(account.mAccount, account.mQ,
				account.mT, mHeadType, mUserInfoFields);
	}

	@Override
	public void showLoading() {
		mLoginPending = true;
		mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(
				mActivity, 1,
				null);
	}

	@Override
	public void closeLoading() {
		mLoginPending = false;
		CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoginingDialog);
	}

	@Override
	public void onSuccess(UserTokenInfo tokenInfo) {
		closeLoading();
		if (mProxyListener != null){
			// A true result from the proxy ends here, and the proxy has already attached the
			// account with its name cleaned. Otherwise the account is attached and the activity
			// completes the login.
			if (mProxyListener.handleLoginSuccess(mActivity, tokenInfo)){
				return;
			}
		}
        if (mSsoApi != null){
        	mSsoApi.attachAccount(tokenInfo.toQihooAccount());
        }
		mActivity.handleLoginSuccess(tokenInfo);
	}

	@Override
	public void onCancel(UserTokenInfo tokenInfo) {
		// A cancelled result restarts polling, which can show the account dialog again if attempts
		// remain.
		readSsoAccountInThread();
	}

	@Override
	public void onError(int type, int err, String errMsg, JSONObject data) {
		if (mProxyListener != null){
			// Errors that the wrapped listener consumes stop here; otherwise polling restarts and
			// the mapped error message is shown.
			if (mProxyListener.handleLoginError(type, err, errMsg)){
				return;
			}
		}
		readSsoAccountInThread();
		ToastManager.getInstance().showToast(
				mActivity,
				ErrorMessageManager.getErrorMessage(mActivity, type, err,
						errMsg));
	}

	@Override
	public void toWebView(Bundle bundle, int requestCode) {
		mActivity.showViewWithResult("qihoo_account_web_view", bundle, requestCode);
	}

	@Override
	public void onClick(QihooAccount account) {
		loginAccount(account);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are forwarded only after a login has created the interceptor.
		if (mLoginResultInterceptor != null) {
			mLoginResultInterceptor.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	protected void onDestroy() {
		// The flag is set first so the worker loop and any posted dialog task stop; the interrupt
		// then cuts short a pending sleep.
		mIsStop = true;
		try{
			if (mThread != null){
				mThread.interrupt();
			}
		}catch (Exception e){
		}
		try {
			if (mSsoApi != null) {
				mSsoApi.destroy();
			}
		} catch (Exception e) {
			// 关闭sso异常
		}
		closeLoading();
		CloseDialogUtil.closeDialogsOnDestroy(mShowDialog);
	}

}
