/*
 * Checks whether a scanned QR code string is a link to the account home page carrying the target
 * marker, and splits a url's query string into a key-value map.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class QrcodeScanUtil {
    public static final String HOME_PAGE_HTTPS = "https://i.360.cn";
    public static final String HOME_PAGE_HTTP = "http://i.360.cn";
    public static final String TARGET_QUCMSEC = "target=qucmsec";

    /**
     * Accepts only text that contains the target marker, starts with the http or https home page
     * prefix, and whose parsed host equals the home page host ignoring case. The host comparison
     * rejects strings that merely share the prefix but continue the host name.
     */
    public static boolean isValidateQrcode(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url.contains(TARGET_QUCMSEC))
            if (url.startsWith(HOME_PAGE_HTTP) || url.startsWith(HOME_PAGE_HTTPS))
                return isHomePageHost(url);

        return false;
    }

    private static boolean isHomePageHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(HOME_PAGE_HTTPS).getHost());
    }

    public static HashMap<String, String> parseParameters(String url) {
        // Everything after the first '?' is the query; with no '?', indexOf gives -1 and the whole
        // url is parsed. Example: "x?a=1&b&c=2=3" gives {a=1, b="", c=2}. Empty parts are skipped,
        // values are not URL-decoded, and a repeated key keeps its last value.
        String parameters = url.substring(url.indexOf("?") + 1);

        // Null is returned only for an empty query, e.g. a url ending in '?'.
        if (TextUtils.isEmpty(parameters))
            return null;

        HashMap<String, String> parametersMap = new HashMap<String, String>();
        String[] parts = parameters.split("[&]");

        for (String part : parts) {
            String[] keyValues = part.split("[=]");
            if (keyValues.length > 1) {
                parametersMap.put(keyValues[0], keyValues[1]);
            } else {
                if (!"".equals(keyValues[0])) {
                    parametersMap.put(keyValues[0], "");
                }
            }
        }
        return parametersMap;
    }
}
