/*
 * Keeps the cached account list, where each JsonAccount entry carries the set of packages that
 * reference it. Every change is written through JsonStore and announced by an ACCOUNTS_UPDATED
 * broadcast to each package in availableService. The broadcast reason is 1 for a new account, 2
 * when an entry goes away, 3 for a reference change and 4 for user data. Public methods
 * synchronize on the instance, and the private *Locked helpers assume that lock is held. When the
 * store loads empty, the constructor seeds it from the host callback's saved accounts.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;
import java.util.List;

public class AccountsModel {
	private static final String TAG = "ACCOUNT.AccountsModel";

	private final Context mContext;
	
	/** 只发送广播给该列表中的service **/
	public static List<String> availableService = null;
	
	/**
	 * Entries are matched to a QihooAccount through JsonAccount.equals;
	 * insertAccountIntoCacheLocked keeps at most one entry per account.
	 */
	private final ArrayList<JsonAccount> mAccounts = new ArrayList<JsonAccount>();
	
	public AccountsModel(Context context) {
		mContext = context;
		
		// Seeding happens only for an empty store; host errors are swallowed, seeded accounts are
		// owned by this app's package, and they are stored at once without any broadcast.
		JsonStore.loadAccounts(mContext, mAccounts);
		if (mAccounts.size() <= 0) {
			QihooAccount[] accounts = null;
			try {
				if (QihooServiceController.sServiceHostCallback != null)
					accounts = QihooServiceController.sServiceHostCallback
							.getSavedAccounts(mContext);
			} catch (Throwable e) {
			}
			if (accounts != null && accounts.length > 0) {
				String pkg = mContext.getPackageName();
				for (int i = 0; i < accounts.length; i++) {
					insertAccountIntoCacheLocked(accounts[i], pkg);
				}
				storeAccountsLocked();
			}
		}
	}
	
	// ============
	// 开放接口
	// ============

	public synchronized QihooAccount[] getAccounts(final String pkg) {
		// Returns fresh QihooAccount objects at the same indexes as the cache, with mOwned telling
		// whether pkg references each one.
		QihooAccount[] accounts = new QihooAccount[mAccounts.size()];

		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount qAccount = mAccounts.get(i);
			QihooAccount account = new QihooAccount(qAccount.getAccount());
			account.mOwned = qAccount.lookup(pkg);
			accounts[i] = account;
		}
		return accounts;
	}

	/**
	 * 内存记录pkg调用了该方法，并通知host备份帐号
	 */
	public synchronized boolean attachAccount(QihooAccount account, String pkg) {
		if (account == null)
			return false;
		// A new account broadcasts reason 1; an existing one gets pkg added, reason 3, and a
		// backup refresh only if the host already holds it.
		int reason = 0;
		if (!lookupAccountCacheLocked(account)) {
			// 新增帐号
			insertAccountIntoCacheLocked(account, pkg);
			reason = 1;
		} else {
			updateAccountFromCacheLocked(account, pkg);

			// 通知host进行备份
			updateBackupAccount(account);
		}

		// 需要通知所有内部的服务
		storeAccountsLocked();

		sendAccountsChangedBroadcast(
				reason != 0 ? 1 : 3,
				account.hashCode());

		return true;
	}

	/**
	 * 内存删除pkg的引用
	 */
	public synchronized boolean detachAccount(QihooAccount account, String pkg) {
		if (account == null)
			return false;

		//检查该账号是否为缓存账号
		if (!lookupAccountCacheLocked(account, pkg)) {
			return false;
		}

		// 删除引用
		boolean removed = false;
		int countBefore = mAccounts.size();
		removeAccountRefFromCacheLocked(account, pkg);
		// The list shrinks only when the last reference goes; for example, with A and B attached,
		// detaching A sends reason 3 and then detaching B drops the entry and sends 2.
		if (mAccounts.size() != countBefore)
			removed = true;

		// 需要通知所有内部的服务
		storeAccountsLocked();
		sendAccountsChangedBroadcast(
				removed ? 2 : 3,
				account.hashCode());
		return true;
	}

	/**
	 * 删除pkg在缓存列表中的引用，如果有
	 *
	 * @param pkg
	 *
	 * @return 缓存列表中存在pkg的引用时返回true
	 */
	public synchronized boolean detachAccount(String pkg) {
		// 删除引用
		boolean needNotify = false;
		int countBefore = mAccounts.size();
		// removed says whether any entry held pkg, and needNotify says whether any entry was
		// dropped; one broadcast with hash 0 then covers every dropped account.
		boolean removed = removeAccountRefFromCacheLocked(pkg);
		if (mAccounts.size() != countBefore)
			needNotify = true;

		if (!removed) {
			// 缓存列表不存在pkg引用
			return false;
		}

		// 需要通知所有内部的服务
		storeAccountsLocked();

		// 因为可能存在accounts超过1个的情况，所以遍历完毕后进行通知.
		if (needNotify)
			sendAccountsChangedBroadcast(2, 0);
		return true;
	}

	/**
	 * 必须删除该帐号和所有的引用
	 */
	public synchronized boolean removeAccount(QihooAccount account) {
		// Drops the entry whatever packages reference it, then removes the host backup only if the
		// host holds one.
		if (account == null)
			return false;

		if (!lookupAccountCacheLocked(account))
			return false;

		if (!removeAccountFromCacheLocked(account))
			return false;

		storeAccountsLocked();

		// 删除host上的备份
		removeFromBackup(account);
		sendAccountsChangedBroadcast(2, account.hashCode());
		return true;
	}

	public synchronized void setUserData(QihooAccount account, String key, String value) {
		if (account == null)
			return;
		// An account missing from the cache is ignored without any error or broadcast.
		JsonAccount acc = lookupAccountCacheLooked(account);
		if (acc == null)
			return;
		acc.addUserData(key, value);
		storeAccountsLocked();
		sendAccountsChangedBroadcast(4, account.hashCode());
	}

	public synchronized String getUserData(QihooAccount account, String key) {
		if (account == null)
			return null;
		JsonAccount acc = lookupAccountCacheLooked(account);
		if (acc == null)
			return null;
		return acc.getUserData(key);
	}

	// ============
	// 内部使用
	// ============

	private final boolean lookupAccountCacheLocked(QihooAccount account) {
		// Scans from the end; since inserts refuse duplicates, at most one entry can match.
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				return true;
			}
		}
		return false;
	}

	private final boolean lookupAccountCacheLocked(QihooAccount account,
			String pkg) {
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account) && acc.lookup(pkg))
				return true;
		}
		return false;
	}

	private final JsonAccount lookupAccountCacheLooked(QihooAccount account) {
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				return acc;
			}
		}
		return null;
	}

	private final void insertAccountIntoCacheLocked(QihooAccount account,
			String pkg) {
		// An existing equal entry is left as is and pkg is not added to it; callers that need the
		// reference go through updateAccountFromCacheLocked.
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				return;
			}
		}

		// 建立新帐号和pkg的引用
		JsonAccount acc = new JsonAccount(account, pkg);
		mAccounts.add(acc);
	}

	private final boolean updateAccountFromCacheLocked(QihooAccount account,
			String pkg) {
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				// Copies the caller's account fields into the cached entry before adding pkg to
				// its references.
				acc.update(account);
				acc.add(pkg);
				return true;
			}
		}
		return false;
	}

	private final boolean removeAccountFromCacheLocked(QihooAccount account) {
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				mAccounts.remove(i);
				return true;
			}
		}
		return false;
	}

	private final boolean removeAccountRefFromCacheLocked(
			QihooAccount account, String pkg) {
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			if (acc.equals(account)) {
				acc.remove(pkg);
				// An entry with no references left is dropped, which is how detachAccount tells
				// removal from a plain unlink.
				if (acc.getPackages() <= 0)
					mAccounts.remove(i);
				return true;
			}
		}
		return false;
	}

	private final boolean removeAccountRefFromCacheLocked(String pkg) {
		boolean removed = false;
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			JsonAccount acc = mAccounts.get(i);
			// Every reference-less entry is dropped during this pass, even when pkg was never
			// among its references.
			if (acc.remove(pkg))
				removed = true;

			// 删除缓存
			if (acc.getPackages() <= 0)
				mAccounts.remove(i);
		}
		return removed;
	}

	private final void storeAccountsLocked() {
		JsonStore.storeAccounts(mContext, mAccounts);
	}

	private final void sendAccountsChangedBroadcast(int reason,
			int accounthashcode) {
		// With availableService null or empty, changes are stored but not announced.
		if (availableService != null && availableService.size() > 0) {
			for (String svcpkg : availableService) {
				Intent extIntent = generateIntent(reason, accounthashcode,
						svcpkg);
				if (extIntent != null)
					mContext.sendBroadcast(extIntent);
			}
		}
	}

	private final Intent generateIntent(int reason, int accounthashcode,
			String bindPkgName) {
		Intent extIntent = new Intent(
				"com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
		extIntent.putExtra("reason",
				reason);
		extIntent
				.putExtra(
						"key_accounts_changed_account",
						accounthashcode);
		// setPackage limits each broadcast to one target; an empty name yields null and that
		// target is skipped.
		if (!TextUtils.isEmpty(bindPkgName)) {
			extIntent.setPackage(bindPkgName);
		} else {
			return null;
		}
		return extIntent;
	}

	private void removeFromBackup(QihooAccount account) {
		if (QihooServiceController.sServiceHostCallback == null)
			return;
		if (QihooServiceController.sServiceHostCallback.isAccountSaved(
				mContext, account)) {
			QihooServiceController.sServiceHostCallback.removeAccount(mContext,
					account);
		}
	}

	private void updateBackupAccount(QihooAccount account) {
		if (QihooServiceController.sServiceHostCallback == null)
			return;
		// Only accounts the host already saved are refreshed; newly attached accounts are not
		// backed up here.
		if (QihooServiceController.sServiceHostCallback.isAccountSaved(
				mContext, account)) {
			QihooServiceController.sServiceHostCallback.addAccount(mContext,
					account);
		}
	}
}
