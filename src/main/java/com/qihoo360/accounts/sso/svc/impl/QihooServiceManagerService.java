/*
 * Implements the account-manager binder interface for client apps. Each account call first checks
 * a stop-flag file, then checks that the named package belongs to the calling uid. It then asks
 * ValidatorTools whether that package's stored permission grants read (bit 4) or write (bit 8),
 * and only after that hands the work to AccountsModel. authClient verifies a client and, when the
 * singleton ClientAuthKey is non-empty, posts a message so handleAuthClientByServer sends the
 * package's first signing key to CSAuth. AuthClientListener writes the server's answer back into
 * ValidatorTools as a grant or a deny entry and saves the client list; close() saves it too.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ResponseDelegate;
import com.qihoo360.sso.utils.ValidatorTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务提供的调用实现
 */
class QihooServiceManagerService extends IQihooAccountManager.Stub {
	private static final String TAG = "QihooServiceManagerService";

	// 最大UserData长度
	private static final int MAX_USER_DATA_LENGTH = 128;

	/**
	 * Message code for a deferred server check of one client; msg.obj carries the package name.
	 */
	private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;

	/**
	 * Does the actual account storage; every account method reaches it only after the stop-flag
	 * and permission checks pass.
	 */
	AccountsModel mModel;
	
	/**
	 * While this file exists, checkServiceStatus throws, so every account call except isAlive,
	 * authClient and a rejected non-360 attachAccount fails.
	 */
	private final File mStopFile;
	private final Context mContext;
	private final PackageManager mPackageManager;
	// 客户端权限列表
	private ValidatorTools mValidatorTools;

	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs this
	 * service, so handleAuthClientByServer runs there and not on the binder thread that served
	 * authClient.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AUTH_CLIENT_BY_SERVER) {
				String pkg = (String) msg.obj;
				handleAuthClientByServer(pkg);
			}
		}
	};

	QihooServiceManagerService(Context context, AccountsModel model) {
		mContext = context;
		mModel = model;
		mPackageManager = context.getPackageManager();
		// Holds the per-package permission entries that both authClient and
		// enforceCallingPermission consult; saveClientList persists them.
		mValidatorTools = new ValidatorTools(mContext,
				"D98CAC33C34F4862DBC7B7F2B8B568DB.dat");
		mStopFile = ServiceFileUtils.getStopFlagFile(mContext);
	}

	public final void close() {
		if (mValidatorTools != null)
			mValidatorTools.saveClientList(mContext);
	}

	@Override
	public void authClient(final String pkg, final IQihooAmResponse response)
			throws RemoteException {
		final Context context = mContext;
		final PackageManager pm = mPackageManager;

		ResponseDelegate delegate = new ResponseDelegate() {

			@Override
			public void onResult(Bundle result) throws RemoteException {
				if (response != null)
					response.onResult(result);
			}

			@Override
			public void onError(int errCode, int subcode, String errDes)
					throws RemoteException {
				if (response != null)
					response.onError(errCode, subcode, errDes);
			}

			@Override
			public void onVerifyCustome(AppPermissionInfo permission)
					throws RemoteException {
				// The fresh verification denies the client: a deny entry is stored so later
				// permission checks fail too, the caller gets subcode 20008 with description
				// "20020", and no server check is posted.
				if (!permission.hasClientPermission()) {
					AppPermissionInfo deny = AppPermissionInfo
							.createInvalidPermission(pkg);
					mValidatorTools.addPermission(pkg, deny);
					if (response != null)
						response.onError(10002, 20008,
								Integer.toString(20020));
					return;
				}

				// Read before the addPermission below can overwrite it, so a deny stored earlier
				// still decides this reply.
				AppPermissionInfo e = mValidatorTools.getPermission(pkg);
				// A stored deny outranks the fresh verification: the caller gets "20021" and the
				// entry is kept, though a server check is still posted below when a key exists.
				if (e != null && !e.hasClientPermission()) {
					if (response != null)
						response.onError(10002, 20008,
								Integer.toString(20021));
				} else {
					// 权限矫正
					mValidatorTools.addPermission(pkg, permission);
					// without the server auth key the answer is the error below alone
					if (response != null && !ClientAuthKey.getInstance().isEmpty())
						response.onResult(null);
				}

				// 认证Server端
				if (ClientAuthKey.getInstance().isEmpty()) {
					// not support; the one answer, unless the stored deny above already gave it
					if (response != null && (e == null || e.hasClientPermission()))
						response.onError(10002, 20008,
								Integer.toString(20021));
					return;
				}
				// By this point the caller has already had its one reply; the server's later
				// answer only updates the stored permission and is never sent to response.
				mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER, pkg)
						.sendToTarget();
			}
		};
		mValidatorTools.verifyApp(context, pkg, pm, delegate);
	}

	@Override
	public boolean isAlive() {
		// Skips checkServiceStatus, so callers can probe the binder even while the stop file
		// exists.
		return true;
	}

	@Override
	public QihooAccount[] getAccounts(String pkg, IQihooAmResponse amResponse)
			throws RemoteException {
		// The stop-flag check runs first; enforceCallingPermission throws SecurityException on any
		// denial, so mModel is reached only for an allowed caller.
		checkServiceStatus();
		enforceCallingPermission(pkg, 4, amResponse);

		return mModel.getAccounts(pkg);
	}

	@Override
	public void addAccount(Bundle params, String pkg,
			IQihooAmResponse amResponse) throws RemoteException {
		// Throws whatever the input, so accounts enter the model only through attachAccount or the
		// model's own loading.
		throw new RuntimeException(
				"The interface:addAccount without implementation, not available!");
	}

	@Override
	public void removeAccount(QihooAccount account, String pkg,
			IQihooAmResponse amResponse) throws RemoteException {
		checkServiceStatus();
		enforceCallingPermission(pkg, 8, amResponse);

		// Drops the account for every package that references it, which is why write permission
		// (8) is demanded.
		mModel.removeAccount(account);
	}

	@Override
	public boolean attachAccount(QihooAccount account,
			String pkg, IQihooAmResponse amResponse)
			throws RemoteException {

		// 只有360账号支持多账号功能，其他平台的帐号都拒绝被缓存。
		if (!account.getPlatform().equals("default_360")) {
			// Rejected before the stop-flag and permission checks, and amResponse is not notified;
			// only the return value tells the caller.
			return false;
		}

		checkServiceStatus();
		enforceCallingPermission(pkg, 8, amResponse);

		return mModel.attachAccount(account,pkg);
	}

	@Override
	public boolean detachAccount(QihooAccount account,
			String pkg, IQihooAmResponse amResponse)
			throws RemoteException {
		checkServiceStatus();
		enforceCallingPermission(pkg, 8, amResponse);

		return mModel.detachAccount(account,pkg);
	}

	@Override
	public String getUserData(QihooAccount account, String key,
			String pkg, IQihooAmResponse amResponse)
			throws RemoteException {

		checkServiceStatus();
		enforceCallingPermission(pkg, 4, amResponse);

		// With no callback the caller gets IllegalArgumentException; with one it gets subcode
		// 20015 and a null return.
		if (TextUtils.isEmpty(key)) {
			if (amResponse == null) {
				throw new IllegalArgumentException("[getUserData] key is empty");
			} else {
				errorNotify(amResponse, 10002, 20015, null);
			}
			return null;
		}

		return mModel.getUserData(account,key);
	}

	@Override
	public void setUserData(QihooAccount account, String key, String value,
			String pkg, IQihooAmResponse amResponse)
			throws RemoteException {
		checkServiceStatus();
		enforceCallingPermission(pkg, 8, amResponse);

		if (TextUtils.isEmpty(key)) {
			if (amResponse == null) {
				throw new IllegalArgumentException("key is null!");
			} else {
				errorNotify(amResponse, 10002, 20015, null);
			}
			return;
		}

		// A value of, say, 129 characters is refused with subcode 20018; a null value skips this
		// check and reaches the model.
		if (value != null && value.length() > MAX_USER_DATA_LENGTH) {
			if (amResponse != null)
				errorNotify(amResponse, 10002, 20018, null);
			return;
		}
		mModel.setUserData(account,key,value);
	}

	private final void checkServiceStatus() {
		// Checked on every call, so creating or deleting the file switches the service off or on
		// without a restart.
		if (mStopFile != null && mStopFile.exists())
			throw new IllegalStateException("disabled service do nothing");
	}

	/**
	 * True only when pkg equals, ignoring case, one of the packages sharing the caller's uid; an
	 * empty name, a failed lookup or an empty result all give false.
	 */
	private final boolean isValidCallingPackage(final String pkg) {
		if (TextUtils.isEmpty(pkg))
			return false;
		final int uid = Binder.getCallingUid();
		String[] callpkgs = null;
		try {
			callpkgs = mPackageManager.getPackagesForUid(uid);
		} catch (Exception e) {
		}
		if (callpkgs != null && callpkgs.length > 0) {
			for (int i = 0; i < callpkgs.length; i++) {
				if (!pkg.equalsIgnoreCase(callpkgs[i])) {
					continue;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * @param package_name
	 *            ,发起请求的客户端包名
	 * @param permissions
	 *            ,客户端访问所需要得权限
	 * @param checkPermissionResponse
	 *            ,异步回调接口
	 * @throws RemoteException
	 */
	private final void enforceCallingPermission(final String package_name,
			final int permissions,
			final IQihooAmResponse checkPermissionResponse)
			throws RemoteException {

		// Identity comes before permissions: a mismatch notifies subcode 20009 and then throws.
		if (!isValidCallingPackage(package_name)) {
			if (checkPermissionResponse != null)
				errorNotify(checkPermissionResponse,
						10002, 20009, null);
			throw new SecurityException(
					"Permission Deny: Package does not match calling uid");
		}

		final Context context = mContext;
		final PackageManager pm = mPackageManager;

		// Checks run client, read, write and the first failure wins; for example permissions 8
		// with an entry granting client and read only skips the read test (8 & 4 is 0) and fails
		// write with subcode 20011.
		ResponseDelegate delegate = new ResponseDelegate() {

			@Override
			public void onResult(Bundle result) throws RemoteException {
				if (checkPermissionResponse != null)
					checkPermissionResponse.onResult(result);
			}

			@Override
			public void onError(int errCode, int subcode, String errDes)
					throws RemoteException {
				if (checkPermissionResponse != null)
					errorNotify(checkPermissionResponse, errCode, subcode,
							errDes);
			}

			@Override
			public void onVerifyCustome(AppPermissionInfo info)
					throws RemoteException {
				// 检查是否需要认证
				if (!info.hasClientPermission()) {
					if (checkPermissionResponse != null)
						errorNotify(checkPermissionResponse,
								10002, 20009, null);
					throw new SecurityException(
							"Permission Deny: Need client permission");
				}

				// 判断是否需要读权限
				boolean needReadPermission = (permissions & 4) != 0;
				if (needReadPermission && !info.hasReadPermission()) {
					if (checkPermissionResponse != null)
						errorNotify(checkPermissionResponse,
								10002, 20010, null);
					throw new SecurityException(
							"Permission Deny: Need read permission");
				}

				// 判断是否需要写权限
				boolean needWritePermission = (permissions & 8) != 0;
				if (needWritePermission && !info.hasWritePermission()) {
					if (checkPermissionResponse != null)
						errorNotify(checkPermissionResponse,
								10002, 20011, null);
					throw new SecurityException(
							"Permission Deny: Need write permission");
				}
			}
		};
		mValidatorTools.callingPermission(context, package_name, pm, delegate);
	}

	/**
	 * Swallows RemoteException so a dead callback cannot replace the SecurityException that
	 * callers throw right after.
	 */
	private final void errorNotify(IQihooAmResponse response,
			int errCode, int subcode, String errDes) {
		try {
			response.onError(errCode, subcode, errDes);
		} catch (RemoteException e) {
		}
	}

	private final void handleAuthClientByServer(String pkg) {
		if (TextUtils.isEmpty(pkg))
			return;
		ClientAuthKey key = ClientAuthKey.getInstance();
		// Checked again because the message is handled later than authClient posted it.
		if (key.isEmpty())
			return;

		List<SSOServerInfo> servers = new ArrayList<SSOServerInfo>();

		SSOServerInfo server = new SSOServerInfo();
		// With no public key there is nothing to send, so a deny entry is stored instead; unlike
		// the listener paths, no saveClientList follows here.
		String[] keys = CertUtils.getPublicKeys(mContext, pkg);
		if (keys != null && keys.length > 0) {
			server.sig = keys[0];
			// The id is the package name's hashCode, and AuthClientListener accepts only a result
			// carrying this same id.
			server.id = pkg.hashCode();
			server.packageName = pkg;
			try {
				// version is set only when the package lookup succeeds; any failure leaves it
				// unset and the request is still sent.
				PackageInfo info = BinderUtils.getPackageInfo(mContext.getPackageManager(), pkg, 0);
				server.version = Integer.toString(info.versionCode);
			} catch (Throwable t) {
			}
			servers.add(server);

			CSAuth.IAuthListener listener = new AuthClientListener(server);
			new CSAuth(mContext, key, listener).authServer(SSOServerInfo.toJson(servers));
		} else {
			AppPermissionInfo info = AppPermissionInfo
					.createInvalidPermission(pkg);
			mValidatorTools.addPermission(pkg, info);
		}
	}

	/**
	 * Bound to one submitted client; turns the server's reply into a stored permission entry for
	 * that package.
	 */
	private class AuthClientListener implements CSAuth.IAuthListener {

		private SSOServerInfo mAuthApp = null;

		public AuthClientListener(SSOServerInfo app) {
			mAuthApp = app;
		}

		@Override
		public void onAuthSuccess(List<CsAuthResult> results) {
			boolean handled = false;
			if (results != null && results.size() > 0) {
				// 单次只验证一个客户端，取第一个结果
				CsAuthResult result = results.get(0);
				// Only the first result is read; a missing result or one with another id counts as
				// a denial.
				if (mAuthApp.id == result.id) {
					AppPermissionInfo info = new AppPermissionInfo(result.id,
							result.flags, result.values, result.body);
					mValidatorTools.addPermission(mAuthApp.packageName, info);
					mValidatorTools.saveClientList(mContext);
					handled = true;
				}
			}

			if (!handled)
				handlePermissionDeny();
		}

		/**
		 * A failed request leaves whatever entry was already stored for the package unchanged.
		 */
		@Override
		public void onAuthFailed(int errorCode, int detailCode, String reason) {
		}

		private void handlePermissionDeny() {
			AppPermissionInfo info = AppPermissionInfo
					.createInvalidPermission(mAuthApp.packageName);
			mValidatorTools.addPermission(mAuthApp.packageName, info);
			mValidatorTools.saveClientList(mContext);
		}
	}

	/** 认证服务端客户端列表单元 */
	private static final class SSOClientInfo {

		/**
		 * Mirrors the entry fields that toJsonObject and fromJsonObject map to the keys pkg, id,
		 * flag, values and body.
		 */
		public int mId;
		public String pkg;
		public int mFlag;
		public int mValues;
		public String mBody;

		/**
		 * A JSONException is swallowed, so the object holds whichever keys were put before it.
		 */
		public JSONObject toJsonObject() {
			JSONObject jo = new JSONObject();

			try {
				jo.put("pkg", pkg);
				jo.put("id", mId);
				jo.put("flag", mFlag);
				jo.put("values", mValues);
				jo.put("body", mBody);
			} catch (JSONException e) {
			}
			return jo;
		}

		/**
		 * Absent keys keep the defaults 0 or null; a key holding the wrong type throws
		 * JSONException.
		 */
		public static SSOClientInfo fromJsonObject(JSONObject jo)
				throws JSONException {
			SSOClientInfo client = new SSOClientInfo();
			if (jo.has("id"))
				client.mId = jo.getInt("id");
			if (jo.has("pkg"))
				client.pkg = jo.getString("pkg");

			if (jo.has("flag"))
				client.mFlag = jo.getInt("flag");
			if (jo.has("values"))
				client.mValues = jo.getInt("values");
			if (jo.has("body"))
				client.mBody = jo.getString("body");
			return client;
		}
	}
}
