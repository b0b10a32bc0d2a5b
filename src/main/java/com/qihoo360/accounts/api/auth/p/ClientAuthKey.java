package com.qihoo360.accounts.api.auth.p;

import android.text.TextUtils;

/**
 * The app's credentials at the account server (its id, the key that signs requests and the key
 * that encrypts them) and the host its requests go to.
 */
public class ClientAuthKey {
    public static final String DEFAULT_HOST = "passport.example";

    /**
     * Holds no credentials and the default host until initialize replaces it.
     */
    private static ClientAuthKey sInstance = new ClientAuthKey("", "", "", DEFAULT_HOST);
    private static String sServerAddress;
    /**
     * Sent as lang with every request.
     */
    private static String sQucLanguage = "zh_CN";

    private final String mFrom;
    private final String mSignKey;
    private final String mCryptKey;
    private final String mHost;
    private IParamsExtension mParamsExtension;

    private ClientAuthKey(String from, String signKey, String cryptKey, String host) {
        mFrom = from;
        mSignKey = signKey;
        mCryptKey = cryptKey;
        mHost = host;
    }

    /**
     * The same credentials, for requests to another host.
     */
    public ClientAuthKey(String host, ClientAuthKey base) {
        this(base.mFrom, base.mSignKey, base.mCryptKey, host);
        // Shares the same extension object; it is not copied.
        mParamsExtension = base.mParamsExtension;
    }

    public static void initialize(String appId, String appSecret) {
        // One secret serves as both the sign key and the crypt key.
        initialize(appId, appSecret, appSecret);
    }

    public static void initialize(String appId, String signKey, String cryptKey) {
        // Creates a new instance, so an extension set on the old one is dropped. Keys copied from
        // the old one earlier keep the old credentials.
        sInstance = new ClientAuthKey(appId, signKey, cryptKey, DEFAULT_HOST);
    }

    public static ClientAuthKey getInstance() {
        return sInstance;
    }

    /**
     * Setting: sends every request, whatever its host, to this base URL (for example
     * "http://127.0.0.1:8080") instead of https://host. The start and the tests point it at the
     * loopback account stand-in; null restores the hosts.
     */
    public static void setServerAddress(String baseUrl) {
        sServerAddress = baseUrl;
    }

    static String getServerAddress() {
        return sServerAddress;
    }

    public static void setQucLanguage(String language) {
        sQucLanguage = language;
    }

    public static String getQucLanguage() {
        return sQucLanguage;
    }

    public boolean isEmpty() {
        // True when any one of the three values is missing.
        return TextUtils.isEmpty(mFrom) || TextUtils.isEmpty(mSignKey) || TextUtils.isEmpty(mCryptKey);
    }

    public String getFrom() {
        return mFrom;
    }

    String getSignKey() {
        return mSignKey;
    }

    String getCryptKey() {
        return mCryptKey;
    }

    public String getHost() {
        return mHost;
    }

    public IParamsExtension getParamsExtension() {
        return mParamsExtension;
    }

    public void setParamsExtension(IParamsExtension extension) {
        mParamsExtension = extension;
    }
}
