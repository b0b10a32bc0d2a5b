/*
 * Builds form-urlencoded text from a map, used both for the POST body and for the text that gets
 * encrypted.
 */
package com.qihoo360.accounts.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLEncodedUtils {
    /**
     * "k1=v1&k2=v2", each part URL-encoded; entries with a null value are left out.
     */
    public static String format(Map<String, String> parameters, String charset) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty string, which is an empty form.
        if (parameters == null) {
            return "";
        }
        try {
            // Pairs follow the map's iteration order. For example {a="x y"} gives "a=x+y", since
            // URLEncoder turns a space into '+'.
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(e.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // Raised only for a charset name the platform does not know.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
