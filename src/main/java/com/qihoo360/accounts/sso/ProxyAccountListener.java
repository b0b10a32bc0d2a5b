/*
 * Wraps a caller's account listener. Successful logins and registrations are first attached to the
 * SSO store and then passed on, while errors pass straight through. With no wrapped listener every
 * handler returns false.
 */
package com.qihoo360.accounts.sso;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

public class ProxyAccountListener implements IAccountListener {
	
	private QihooSsoAPI mSsoAPI = null;
	private IAccountListener mOriginalListener = null;
	
	public ProxyAccountListener(QihooSsoAPI ssoAPI,IAccountListener originalListener) {
		mSsoAPI = ssoAPI;
		mOriginalListener = originalListener;
	}

	@Override
	public boolean handleLoginError(int from, int errorCode, String errorMsg) {
		if (mOriginalListener != null) {
			return mOriginalListener.handleLoginError(from, errorCode, errorMsg);
		}
		return false;
	}

	@Override
	public boolean handleLoginSuccess(AppViewActivity activity,
			UserTokenInfo tokenInfo) {
		// The account is attached before the call is delegated, so it is stored even when the
		// wrapped listener consumes the event.
		if (mSsoAPI != null){
			mSsoAPI.attachAccount(replaceShowName(tokenInfo));
		}
		if (mOriginalListener != null) {
			return mOriginalListener.handleLoginSuccess(activity, tokenInfo);
		}
		return false;
	}

	@Override
	public boolean handleRegisterError(int from, int errorCode, String errorMsg) {
		if (mOriginalListener != null) {
			return mOriginalListener.handleRegisterError(from, errorCode, errorMsg);
		}
		return false;
	}

	@Override
	public boolean handleRegisterSuccess(AppViewActivity activity,
			UserTokenInfo tokenInfo) {
		if (mSsoAPI != null){
			mSsoAPI.attachAccount(replaceShowName(tokenInfo));
		}
		if (mOriginalListener != null) {
			return mOriginalListener.handleRegisterSuccess(activity,
					tokenInfo);
		}
		return false;
	}
	
	/**
	 * Changes the account built from the token: a leading "+86" is removed along with surrounding
	 * spaces, so "+86 12345" becomes "12345". Other names are left unchanged, and because the
	 * prefix check runs before trimming, " +86 12345" keeps its prefix.
	 */
	private QihooAccount replaceShowName(UserTokenInfo tokenInfo){
    	QihooAccount qihooAccount = tokenInfo.toQihooAccount();

        if (qihooAccount.mAccount.startsWith("+86")){
        	qihooAccount.mAccount = qihooAccount.mAccount.trim().substring(3).trim();
        }
        return qihooAccount;
    }

}
