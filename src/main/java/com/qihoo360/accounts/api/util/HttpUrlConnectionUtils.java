/*
 * Pulls cookie names and values out of a reply's Set-Cookie headers, keeping only the part before
 * the first ';'.
 */
package com.qihoo360.accounts.api.util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionUtils {
    /**
     * The cookies of the reply's Set-Cookie headers, name to value.
     */
    public static Map<String, String> getResponseCookie(HttpURLConnection conn) {
        Map<String, String> cookies = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // The status line comes with a null key in getHeaderFields, so it is skipped before
            // the name compare, which ignores case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String cookie : header.getValue()) {
                String pair = cookie.split(";", 2)[0];
                int eq = pair.indexOf('=');
                // The check eq > 0 skips a pair with no '=' or an empty name. For example "Q=abc;
                // path=/" gives Q to abc, and a later cookie of the same name overwrites an
                // earlier one.
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }
}
