/*
 * Derives a key string from a seed and caches it per seed in a static map. decodeKey
 * Base64-decodes a stored constant as UTF-8 and drops 16 characters from each end. buildKey joins
 * a decoded fixed part with twelve characters of an MD5 digest of the seed plus the app's uid, or
 * with a decoded fallback when the digest is shorter than fourteen characters.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;

import android.util.Base64;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SaverKeyTool {
	private static String DEFAULT_KEY = "dmRKe0FbcmpjLEZYSEEyeGRtUktlMEZiY21wakxFWllTRUV5ZUdOdmJuUmxiblE2THk5emJYTXZkRVUwWG05TGN6bEJXVE5XZVhFamF0RTReb0tzOUFZM1Z5cSNp";
	private static String DEFUALT_OTHER = "ZjM0WFprUlZVd1dHMDVUR283VzR4VW82MXhWZFBMcHlHfXY2Ry9mQTM4";
	private static String RANDOM_STRING = "ZjM0WFprUlZVd1dHMDVUR081ZmE0eGJPVW82MXhWZFBMcHlHfXY2Ry9mQTM4";
	/**
	 * Static, unsynchronized HashMap shared by all callers; entries live as long as the process.
	 */
	private static Map<String, String> mKeyMaps = new HashMap<String, String>();
	
	public static String decodeKey(String realkey){
		if(TextUtils.isEmpty(realkey))
			return "";
		
		String result = "";
		try {
			result = new String(Base64.decode(realkey,
					2), "UTF-8");
			// Decoded text shorter than 32 characters makes substring throw
			// StringIndexOutOfBoundsException, which the catch below does not handle.
			result = result.substring(16, result.length()-16);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static final String buildKey(Context cxt) {
		return buildKey(cxt, decodeKey(RANDOM_STRING));
	}

	public static final String buildKey(Context cxt, String randomString) {
		// A cache hit returns at once; an empty stored value would count as a miss.
		String values = mKeyMaps.get(randomString);
		if (!TextUtils.isEmpty(values)) {
			return values;
		}

		String result = "";
		result = decodeKey(DEFAULT_KEY);
		
		String temp = MD5Util.getMD5code(randomString
				+ cxt.getApplicationInfo().uid);
		// Characters 2 through 13 of the digest, twelve in all.
		if(temp.length() >= 14){
			result += temp.substring(2, 14);
		}else{
			result += decodeKey(DEFUALT_OTHER);
		}
		mKeyMaps.put(randomString, result);
		return result;
	}
}
