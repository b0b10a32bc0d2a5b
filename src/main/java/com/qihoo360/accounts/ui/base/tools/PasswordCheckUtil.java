/*
 * Validates a password string and tells the user about the first problem with a toast. Each public
 * check reduces the password to an integer code. checkValid then looks that code up in
 * PASSWORD_ERRORS_MAP, whose rows pair a code with a message resource; a row whose resource is 0
 * lets the password pass without a toast. isLoginPasswordValid tests only for emptiness and a
 * six-character minimum. isPasswordValid takes its code from InputChecker.isPasswordValid and
 * rejects any space before the lookup.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.InputChecker;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

public class PasswordCheckUtil {

	/**
	 * Code that PASSWORD_ERRORS_MAP pairs with resource 0, so checkValid returns true for it and
	 * shows nothing.
	 */
	private static final int VALUE_VALID = 0;

	// 异常map表
	/**
	 * 密码异常判断
	 * 
	 * @see InputChecker#isPasswordValid(String)
	 */
	private static final int[][] PASSWORD_ERRORS_MAP = new int[][] {
			{ VALUE_VALID, 0 },
			{ 1,
					R.string.qihoo_accounts_valid_password_error_null }, // 为空
			{ 2,
					R.string.qihoo_accounts_valid_password_error_blankspace },
			{ 3,
					R.string.qihoo_accounts_valid_password_error_length_short },
			{ 4,
					R.string.qihoo_accounts_valid_password_error_length_long },
			{ 5,
					R.string.qihoo_accounts_valid_password_error_chinese },
			{ 6,
					R.string.qihoo_accounts_valid_password_error_samechars },
			{ 7,
					R.string.qihoo_accounts_valid_password_error_continuous },
			{ 8,
					R.string.qihoo_accounts_valid_password_error_weak },
	};

	/**
	 * 是否为合法的登陆密码
	 */
	public static boolean isLoginPasswordValid(Context ctx, String password) {
		// empty input maps to code 1, too short input to code 3
		int code = 3;
		// Length alone decides here, so spaces are not rejected. Example: "" gives code 1 and the
		// empty-password message, "abc" keeps code 3 and gets the too-short message, and "abcdef"
		// returns true without any lookup.
		if (TextUtils.isEmpty(password)) {
			code = 1;
		} else if (password.length() >= 6) {
			return true;
		}
		// Codes 1 and 3 are both present in the map, so the fallback message is never reached from
		// this method.
		return checkValid(ctx, code, PASSWORD_ERRORS_MAP,
				R.string.qihoo_accounts_valid_password_error_blankspace);
	}

	/**
	 * 密码是否有效
	 */
	public static boolean isPasswordValid(Context ctx, String password) {
		// The code is matched against the first column of PASSWORD_ERRORS_MAP; any code not in the
		// map falls through to the null-password fallback message.
		int code = InputChecker.isPasswordValid(password);
		// A space anywhere rejects the password with its own message before the code is consulted,
		// even when InputChecker returned code 0.
		if (!TextUtils.isEmpty(password) && password.contains(" ")) {
			ToastManager.getInstance()
					.showToast(
							ctx,
							ResourceReadUtils
									.getString(ctx,
											R.string.qihoo_accounts_valid_password_error_blank));
			return false;
		}
		return checkValid(ctx, code, PASSWORD_ERRORS_MAP,
				R.string.qihoo_accounts_valid_password_error_null);
	}

	/**
	 * 判断code是否有效
	 */
	private static boolean checkValid(Context ctx, int code,
			int[][] errorsMap, int otherErrorID) {
		// Linear scan in row order, so the first row with a matching code decides; a duplicated
		// code would only ever show its first message.
		for (int i = 0; i < errorsMap.length; i++) {
			if (code == errorsMap[i][0]) {
				// 无需提示
				if (errorsMap[i][1] == 0) {
					return true;
				}
				// 需要提示
				ToastManager.getInstance().showToast(
						ctx,
						ResourceReadUtils
								.getString(ctx, errorsMap[i][1]));
				return false;
			}
		}
		// Reached only when no row matches, and then the caller-supplied otherErrorID is shown.
		ToastManager.getInstance()
				.showToast(ctx,
						ResourceReadUtils.getString(ctx, otherErrorID));
		return false;
	}
}
