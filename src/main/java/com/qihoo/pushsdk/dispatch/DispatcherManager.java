/*
 * Fetches push server address lists from a dispatch service through a Volley queue and caches them
 * per network: "wifi" plus the SSID, "wap", or "other". getIpList first tries the cache through
 * selectIp, which picks a random address. It sends a request only when the cache gives nothing, or
 * when the entry's retry count is a non-zero multiple of the max retry; in that case it adds
 * retry=1. In open-API mode the reply is newline-separated ip[:port] text, otherwise it is JSON
 * with errno and a data array. parseIpList stores the parsed addresses, and the callback selects
 * again from them. Listener error codes: 1 no network, 2 request or parse failure, 3 no usable
 * address after a reply.
 */
package com.qihoo.pushsdk.dispatch;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherManager {
    @SuppressWarnings("unused")
    private static final String TAG = "DispatcherManager";

    public interface ConfigLoadListener {
        void onConfigLoad(DispatchEntry entry, PushConfig pushConfig, boolean isSuc, int errorCode, boolean isTest);
    }

    /**
     * This is the starting value; the constructor overwrites this static field based on the
     * open-API and test-server settings.
     */
    private static String dispatchUrl = "https://dispatch.push.example/v1/list/ip";
    private StringRequest request;
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Keyed by getCacheKey. It is read and written under this instance's lock in parseIpList,
     * selectIp and getIpList.
     */
    private Map<String, DispatchEntry> configCache = new HashMap<String, DispatchEntry>();
    private StackConfig stackConfig;
    private static volatile DispatcherManager sInstance;

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static DispatcherManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DispatcherManager.class) {
                if (sInstance == null) {
                    sInstance = new DispatcherManager(context);
                }
            }
        }

        return sInstance;
    }

    private DispatcherManager(Context context) {
        try {
            this.context = context;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this.context);
                requestQueue.start();
            }
            stackConfig = StackConfig.getInstance();

            // Four built-in addresses: first chosen by open-API support, then by the test-server
            // flag.
            if (SharePreferenceUtils.getInstance(context).getSupportOpenApi()) {
                if (PushClientConfig.isIsTestServer()) {
                    dispatchUrl = "http://203.0.113.10/list/get";
                } else {
                    dispatchUrl = "https://openapi.push.example/list/get";
                }
            } else {
                if (PushClientConfig.isIsTestServer()) {
                    dispatchUrl = "http://203.0.113.20/v1/list/ip";
                } else {
                    dispatchUrl = "https://dispatch.push.example/v1/list/ip";
                }
            }

        } catch (Throwable ignore) {
        }

    }

    private interface ResultCallback {
        void onResult(boolean isSuc);
    }

    private void requestIps(String appId, String user, String retry, final ResultCallback callback) {
        // appId is sent both as the app id and as the source parameter, and the version comes from
        // the SDK.
        fetchIps(appId, PushClientConfig.getSDKVersion(), appId, user, retry, callback);
    }

    private static String getNetworkKey(Context context) {
        boolean isWifi = NetUtils.isWiFi(context);
        String netType = NetUtils.getNetworkType(context);
        if (isWifi) {
            return "wifi";
        } else if (!TextUtils.isEmpty(netType) && netType.toLowerCase(Locale.getDefault()).endsWith("wap")) {
            return "wap";
        } else {
            return "other";
        }
    }

    private static String getCacheKey(Context context) {
        final String wifiKey = "wifi";
        String netType = getNetworkKey(context);
        // For example, Wi-Fi on SSID "Home" gives the key "wifi:Home", so each Wi-Fi network keeps
        // its own list. An empty SSID leaves plain "wifi".
        if (netType.equals(wifiKey)) {
            String ssid = NetUtils.getSSID(context);
            if (!TextUtils.isEmpty(ssid)) {
                netType += ":" + ssid;
            }
        }
        return netType;
    }

    private void fetchIps(String appId, String version, String source, String user, String retry, final ResultCallback callback) {
        String url = buildRequestUrl(appId, version, source, user, retry);

        if (!TextUtils.isEmpty(url)) {
            request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A parse error is answered as a failed request.
                        parseIpList(response);
                        // Success here only means the reply was parsed. The caller still selects
                        // from the cache and may report code 3.
                        callback.onResult(true);
                    } catch (Throwable ignore) {
                        callback.onResult(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        callback.onResult(false);
                    } catch (Throwable ignore) {
                    }
                }
            });

            request.setTag(url);
            // Volley's response cache is turned off, so each call goes to the network and stale
            // address lists are not replayed.
            request.setShouldCache(false);
            requestQueue.add(request);
        }

    }

    /**
     * Runs on Volley's response thread and shares the instance lock with selectIp and getIpList,
     * so the cache is not read while it is half-written.
     */
    private synchronized void parseIpList(String response) throws JSONException {


        String networkType = null;
        JSONObject jsonObj = null;
        String ip = null;
        if (PushClientConfig.isSupportOpenApi(context)) {
            if (!TextUtils.isEmpty(response)) {
                networkType = getNetworkKey(context);

                // An existing entry object is reused, so a DispatchEntry handed out earlier sees
                // the new list.
                DispatchEntry entry = configCache.get(getCacheKey(context));
                if (entry == null) {
                    entry = new DispatchEntry();
                }

                List<PushConfig> cList = new ArrayList<PushConfig>();
                String[] ipAndPortArray = response.trim().split("\n");
                PushConfig pushConfig = null;

                for (int i = 0, len = ipAndPortArray.length; i < len; i++) {
                    String token = ipAndPortArray[i];
                    if (!TextUtils.isEmpty(token)) {
                        pushConfig = new PushConfig();
                        pushConfig.setNetworkType(networkType);
                        if (networkType.equals("wifi")) {
                            pushConfig.setSsid(NetUtils.getSSID(context));
                        }

                        String[] ipPortlist = token.split(":");

                        // A single part means no port was given, so port 80 is used. With two or
                        // more parts, the second is parsed as the port, and a port that is not a
                        // number skips the line.
                        if (ipPortlist.length > 0 && ipPortlist.length < 2) {
                            ip = ipPortlist[0].trim();
                            if (!NetUtils.validate(ip))
                                continue;
                            else {
                                pushConfig.setIp(ip);
                                pushConfig.setPort(80);
                            }
                        } else {
                            if (ipPortlist.length >= 2) {
                                try {
                                    ip = ipPortlist[0].trim();
                                    if (!NetUtils.validate(ip))
                                        continue;
                                    else {
                                        pushConfig.setIp(ip);
                                        pushConfig.setPort(Integer.parseInt(ipPortlist[1].trim()));
                                    }
                                } catch (Exception ignore) {
                                    continue;
                                }
                            }
                        }
                        cList.add(pushConfig);
                    }
                }

                // The cache changes only when at least one address was parsed. A reply with no
                // valid address leaves the old entry and its retry count as they were.
                if (!cList.isEmpty()) {
                    entry.setLastUpdateTime(SystemClock.elapsedRealtime());
                    entry.setRetryCount(0);
                    // The key is worked out again at this moment rather than taken from the
                    // request.
                    final String cacheKey = getCacheKey(context);
                    configCache.put(cacheKey, entry);
                    entry.setIps(cList);
                }

            }
        } else {
            if (!TextUtils.isEmpty(response)) {

                networkType = getNetworkKey(context);

                DispatchEntry entry = configCache.get(getCacheKey(context));
                if (entry == null) {
                    entry = new DispatchEntry();
                }

                List<PushConfig> cList = new ArrayList<PushConfig>();
                jsonObj = new JSONObject(response);
                String errno = jsonObj.optString("errno");
                // A non-zero errno returns without touching the cache, yet the handler still
                // reports success. The caller then falls back to whatever selectIp finds.
                if (!TextUtils.equals(errno, "0"))
                    return;

                JSONArray jsonArray = jsonObj.optJSONArray("data");
                // A missing "data" array makes optJSONArray return null and this line throws,
                // which the response handler answers as a failure.
                final int len = jsonArray.length();
                PushConfig pushConfig = null;
                for (int i = 0; i < len; i++) {

                    // getJSONObject throws for an item that is not an object, which fails the
                    // whole reply.
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object == null)
                        continue;

                    pushConfig = new PushConfig();
                    pushConfig.setNetworkType(networkType);
                    if (networkType.equals("wifi")) {
                        pushConfig.setSsid(NetUtils.getSSID(context));
                    }
                    ip = object.optString("ip");
                    // optInt gives 0 when "p" is missing, and 0 is then taken as port 80.
                    int port = object.optInt("p");
                    if (!TextUtils.isEmpty(ip) && NetUtils.validate(ip)) {
                        if (port == 0)
                            port = 80;
                        pushConfig.setIp(ip);
                        pushConfig.setPort(port);
                    } else {
                        continue;
                    }
                    cList.add(pushConfig);
                }

                if (!cList.isEmpty()) {
                    entry.setLastUpdateTime(SystemClock.elapsedRealtime());
                    entry.setRetryCount(0);
                    final String cacheKey = getCacheKey(context);
                    configCache.put(cacheKey, entry);
                    entry.setIps(cList);
                }
            }
        }
    }

    private String buildRequestUrl(String appId, String version, String source, String user, String retry) {
        // The setting PushClientConfig.setDispatchUrl, when given, replaces the built-in address.
        String url = TextUtils.isEmpty(PushClientConfig.getDispatchUrl()) ? dispatchUrl : PushClientConfig.getDispatchUrl();

        if (PushClientConfig.isSupportOpenApi(context)) {

            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append("?product=").append(appId);

            if (!TextUtils.isEmpty(source)) {
                sb.append("&source=");
                sb.append(source);
            }

            if (!TextUtils.isEmpty(user)) {
                sb.append("&user=");
                sb.append(user);
            }

            if (!TextUtils.isEmpty(version)) {
                sb.append("&version=");
                sb.append(1);
            }

            if (!TextUtils.isEmpty(retry)) {
                sb.append("&retry=");
                sb.append(retry);
            }

            return sb.toString();

        } else {

            StringBuilder sb = new StringBuilder();
            sb.append(url);
            sb.append("?appId=").append(appId);

            if (!TextUtils.isEmpty(source)) {
                sb.append("&source=");
                sb.append(source);
            }

            if (!TextUtils.isEmpty(user)) {
                sb.append("&user=");
                sb.append(user);
            }

            if (!TextUtils.isEmpty(version)) {
                sb.append("&version=");
                // For example, url?appId=A&source=A&user=U&version=V&retry=1. Parameters with
                // empty values are left out.
                sb.append(version);
            }

            if (!TextUtils.isEmpty(retry)) {
                sb.append("&retry=");
                sb.append(retry);
            }

            return sb.toString();
        }
    }

    private synchronized PushConfig selectIp(String cacheKey) {
        DispatchEntry entry = configCache.get(cacheKey);
        if (entry == null)
            return null;

        // A count above the max, for example 4 with the default 3, drops every cached address. The
        // method then returns null, and a new request follows.
        if (entry.getRetryCount() > stackConfig.getDispatcherIPMaxRetry()) {
            entry.ips.clear();
        }

        // isExpired runs before isEmpty, because an expired list is cleared by that call. The
        // result is null when there is no entry, the list is expired, or the list is empty.
        if (!entry.isExpired() && !entry.isEmpty()) {

            int start = 0;
            int end = entry.ips.size() - 1;
            // Picks a random index between 0 and size - 1 to spread clients across the addresses.
            int randomIndex = AndroidUtils.randInt(start, end);
            return entry.ips.get(randomIndex);
        } else
            return null;
    }

    public synchronized void getIpList(final ConfigLoadListener listener, final boolean isTest) {
        if (listener == null)
            return;

        // Reported at once with code 1, and no request is queued.
        if (!NetUtils.networkIsConnected(context)) {
            listener.onConfigLoad(null, null, false, 1, isTest);
            return;
        }

        final String cacheKey = getCacheKey(context);
        DispatchEntry cache = configCache.get(cacheKey);
        String refresh = "";

        // With the default max of 3, retry counts 3, 6 and 9 skip the cache and request with
        // retry=1. Counts 1, 2 and 4 try the cache first. This class itself only ever resets the
        // count to 0.
        if (cache != null && cache.getRetryCount() > 0 && cache.getRetryCount() % stackConfig.getDispatcherIPMaxRetry() == 0) {

            refresh = "1";
        } else {
            PushConfig pushConfig = selectIp(cacheKey);
            if (pushConfig != null) {
                // A cached address answers at once with code 0 and no network call.
                listener.onConfigLoad(cache, pushConfig, true, 0, isTest);
                return;
            }
        }

        requestIps(stackConfig.getAppId(), stackConfig.getDispatcherUser(), refresh, new ResultCallback() {
            @Override
            public void onResult(boolean isSuc) {
                if (isSuc) {
                    // Selects again with the key captured before the request, then reads the entry
                    // so the listener gets the entry the address came from.
                    PushConfig pushConfig = selectIp(cacheKey);
                    if (pushConfig != null) {
                        DispatchEntry entry = configCache.get(cacheKey);
                        listener.onConfigLoad(entry, pushConfig, true, 0, isTest);
                    } else {
                        listener.onConfigLoad(null, null, false, 3, isTest);
                    }
                } else {
                    listener.onConfigLoad(null, null, false, 2, isTest);
                }
            }
        });

    }
}
