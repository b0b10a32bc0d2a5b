/*
 * Reads the device's current connection state through the system connectivity and Wi-Fi services
 * and checks address strings. Each query asks the system again, and nothing is cached. Every
 * method returns false or "" rather than null when a service or the active network is missing.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class NetUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean networkIsConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The mobile access point (for example "cmwap") when there is one, else the network's type
     * name; "" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        // Non-empty extra info wins over the type name, and the null check below keeps the result
        // non-null even if both are missing.
        String type = TextUtils.isEmpty(info.getExtraInfo()) ? info.getTypeName() : info.getExtraInfo();
        return type == null ? "" : type;
    }

    /**
     * The connected Wi-Fi's name without quotes, or "".
     */
    public static String getSSID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Wi-Fi reports a placeholder SSID when none is known, and it is mapped to "" like a
        // missing one.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * True for a dotted IPv4 address.
     */
    public static boolean validate(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
