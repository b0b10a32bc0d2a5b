package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.accounts.api.util.URLEncodedUtils;
import com.qihoo360.accounts.base.utils.AESCrypt;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The account server's wire format. A request's fields get the common ones (method, from, lang
 * and the params extension), then sig = MD5 of the fields sorted by name as "k=v" joined by "&"
 * followed by the sign key; the whole form is then AES-encrypted with the crypt key and sent as
 * the fields from (clear) and data (Base64). Replies come back as Base64 AES text of the same key.
 */
public class BasicParamsTools {
    private static final String PATH = "/intf.php";
    private final ClientAuthKey mAuthKey;

    public BasicParamsTools(ClientAuthKey authKey) {
        mAuthKey = authKey;
    }

    public URI buildUri() throws URISyntaxException {
        String base = ClientAuthKey.getServerAddress();
        return new URI((base != null ? base : "https://" + mAuthKey.getHost()) + PATH);
    }

    public void buildCommonParams(Context context, String method, Map<String, String> datas) {
        datas.put("method", method);
        datas.put("from", mAuthKey.getFrom());
        datas.put("lang", ClientAuthKey.getQucLanguage());
        IParamsExtension extension = mAuthKey.getParamsExtension();
        Map<String, String> extras = extension == null ? null : extension.getExtensions(method);
        if (extras != null) {
            // Extensions go in after method, from and lang, so they can replace them. sig has to
            // come last so that it covers them.
            datas.putAll(extras);
        }
        datas.put("sig", sign(datas, mAuthKey.getSignKey()));
    }

    public static String sign(Map<String, String> datas, String signKey) {
        StringBuilder sb = new StringBuilder();
        // Sorting by key makes the map's order irrelevant: {method=m, from=f} signs
        // "from=f&method=m" followed by the key. Null values and an existing sig are left out, and
        // a null key makes TreeMap throw.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(datas).entrySet()) {
            if (e.getValue() != null && !"sig".equals(e.getKey())) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return MD5Util.getMD5code(sb.append(signKey).toString());
    }

    public Map<String, String> getCryptedParams(Map<String, String> datas) {
        Map<String, String> crypted = new HashMap<String, String>();
        crypted.put("from", mAuthKey.getFrom());
        try {
            byte[] data = AESCrypt.encrypt(mAuthKey.getCryptKey(), URLEncodedUtils.format(datas, "UTF-8"));
            crypted.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (Exception e) {
            // This is unchecked, so it reaches exceptionCaught as a non-HTTP failure.
            throw new IllegalStateException(e);
        }
        return crypted;
    }

    /**
     * The reply's JSON text, or null when the reply is not one of ours.
     */
    public String deCryptResult(Context context, String res) {
        try {
            // Any failure, bad Base64 included, yields null, and dataArrival receives that null.
            return AESCrypt.decrypt(mAuthKey.getCryptKey(), Base64.decode(res, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }
}
