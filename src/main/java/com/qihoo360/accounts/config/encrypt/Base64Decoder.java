/*
 * Base64-decodes content to UTF-8 text and drops 16 characters from each end; empty content gives
 * an empty string.
 */
package com.qihoo360.accounts.config.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Decoder implements IDecryption {
	@Override
	public String decryption(String key, String content) {
		if (TextUtils.isEmpty(content))
			return "";

		String result = "";
		try {
			result = new String(Base64.decode(content, Base64.NO_WRAP), "UTF-8");
			// Decoded text under 32 characters makes substring throw, and that exception is not
			// caught.
			result = result.substring(16, result.length() - 16);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}
}
