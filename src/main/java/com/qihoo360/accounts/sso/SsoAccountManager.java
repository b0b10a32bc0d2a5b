/*
 * Implements the account manager interface over QihooSsoAPI by doing each read, attach or detach
 * on a new background thread and retrying up to mMaxGetAccountsCount times with mSleepWaitTime
 * between tries, since the SSO service may still be binding. Every result, including the failure
 * values null and false, is posted through mHandler. The Context entry points obtain the shared
 * QihooSsoAPI instance and call destroy on it when their work ends, so the next call gets a fresh
 * instance.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.IAccountManager;

public class SsoAccountManager implements IAccountManager {
	private int mMaxGetAccountsCount = 5;
	private int mSleepWaitTime = 1000;
	/**
	 * Created at construction, so the constructing thread needs a Looper; posting through it
	 * delivers every callback on that thread instead of the worker thread.
	 */
	private Handler mHandler = new Handler();

	public void getAccounts(final QihooSsoAPI api,
			final IAccountManagerListener<QihooAccount[]> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				realGetAccounts(api, 0, callback);
			}
		}).start();

	}

	// Retries until accounts are found or the retry limit is reached
	private void realGetAccounts(final QihooSsoAPI api, int n,
			final IAccountManagerListener<QihooAccount[]> callback) {
		// Up to mMaxGetAccountsCount attempts with mSleepWaitTime between them: 5 tries and about
		// 4 to 5 seconds of sleeping before null is delivered.
		if (n < mMaxGetAccountsCount) {
			n++;
			final QihooAccount[] accounts = api.getAccounts();
			if (accounts != null && accounts.length > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(accounts);
					}
				});

			} else {
				try {
					// The sleep follows each failed try, the last one included, while the first
					// try runs at once, unlike realDeleteAccounts.
					Thread.sleep(mSleepWaitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				realGetAccounts(api, n, callback);
			}
		} else {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(null);
				}
			});
		}
	}

	@Override
	public void getAccounts(Context context,
			final IAccountManagerListener<QihooAccount[]> listener) {
		final QihooSsoAPI api = QihooSsoAPI.getInstance(context);
		getAccounts(api, new IAccountManagerListener<QihooAccount[]>() {
			@Override
			public void onResult(QihooAccount[] accounts) {
				// Destroying clears the singleton, so the next Context call builds and binds a new
				// QihooSsoAPI.
				api.destroy();
				if (listener != null) {
					listener.onResult(accounts);
				}
			}
		});
	}

	@Override
	public void addAccounts(Context context, final QihooAccount account,
			final IAccountManagerListener<Boolean> listener) {

		final QihooSsoAPI api = QihooSsoAPI.getInstance(context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				int n = 0;
				boolean isOk = false;
				// With 5 tries and 1000 ms sleeps, an attach that never succeeds sleeps about 5
				// seconds before false is posted.
				while (n < mMaxGetAccountsCount && !isOk) {
					n++;
					if (api.attachAccount(account)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onResult(true);
								}
							}
						});
						// Ends the loop after one success so the attach is not sent again.
						isOk = true;
					} else {
						try {
							Thread.sleep(mSleepWaitTime);
						} catch (InterruptedException e) {
						}
					}
				}
				if (!isOk && listener != null) {
					 mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(false);
						}
					});
				}
				// Runs on the worker right after posting, so the listener may run before or after
				// the API is destroyed.
				api.destroy();
			}
		}).start();
	}

	@Override
	public void deleteAccounts(Context context, final QihooAccount account,
			final IAccountManagerListener<Boolean> listener) {
		final QihooSsoAPI api = QihooSsoAPI.getInstance(context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				realDeleteAccounts(api, account, 0, new IAccountManagerListener<Boolean>() {
					@Override
					public void onResult(Boolean t) {
						// destroy runs on the handler's thread before the caller's listener sees
						// the result.
						api.destroy();
						if (listener != null) {
							listener.onResult(t);
						}
					}
				});
			}
		}).start();
		
	}

	/**
	 * Sleeps before each attempt, including the first, giving the freshly created connection time
	 * to bind. The listener runs through mHandler, as the other results do.
	 */
	private void realDeleteAccounts(
			final QihooSsoAPI api,
			final QihooAccount account,
			int n,
			final IAccountManagerListener<Boolean> listener) {
		
		if (n < mMaxGetAccountsCount) {
			try {
				Thread.sleep(mSleepWaitTime);
			} catch (Exception e) {
			}
			if (api.detachAccount(account)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(true);
					}
				});
			} else {
				realDeleteAccounts(api, account, n + 1, listener);
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(false);
				}
			});
		}
	}

}
