/*
 * Extends the add-account screen with SSO login, forwarding creation state, activity results and
 * teardown to an SsoAccountLogin, and registers a helper so the layout factory can handle
 * MaxHeightListView.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.sso.widget.MaxHeightListView;
import com.qihoo360.accounts.sso.widget.MaxHeightListViewHelper;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

public class SsoAddAccountActivity extends AddAccountActivity {

	private SsoAccountLogin mSsoAccountLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so it already exists if the base class calls initBundle
		// during its own onCreate.
		mSsoAccountLogin = new SsoAccountLogin(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected QihooAccountFactory createFactory(LayoutInflater.Factory inject) {
		QihooAccountFactory factory = new QihooAccountFactory(inject);

		// max height list view helper
		factory.addHelper(MaxHeightListView.class.getName(),
				new MaxHeightListViewHelper());
		return factory;
	}

	@Override
	protected void initBundle(Bundle savedInstanceState) {
		mSsoAccountLogin.init(savedInstanceState);
	}

	// 画面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSsoAccountLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Released before the base teardown runs.
		mSsoAccountLogin.onDestroy();
		super.onDestroy();
	}
	
}
