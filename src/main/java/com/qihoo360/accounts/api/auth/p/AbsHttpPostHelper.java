/*
 * Base class for request helpers that POST encrypted parameters. getCryptedParams fills a fresh
 * map in three steps: the subclass hook initParams adds request-specific entries, BasicParamsTools
 * adds the common entries for the method named by getMethod(), and the same tools then turn the
 * map into the parameters that are returned. The one BasicParamsTools instance, built from the
 * auth key, also supplies the URI and decrypts response text.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsHttpPostHelper implements IHttpPostHelper {

    protected final Context mContext;
    protected final BasicParamsTools mParamsTools;
    protected final ClientAuthKey mAuthKey;

    public AbsHttpPostHelper(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
        mParamsTools = new BasicParamsTools(authKey);
    }

    @Override
    public URI getUri() {
        try {
            return mParamsTools.buildUri();
        } catch (Exception e) {
            // Any failure while building the URI is swallowed, so callers get null and must check
            // for it.
            return null;
        }
    }

    @Override
    public Map<String, String> getCryptedParams() {
        // create params
        HashMap<String, String> datas = new HashMap<String, String>();
        // Subclass entries go in before the common parameters are built. The default hook adds
        // nothing.
        initParams(datas);

        // build Common Params
        final String method = getMethod();
        mParamsTools.buildCommonParams(mContext, method, datas);

        // encrypt params
        return mParamsTools.getCryptedParams(datas);
    }

    @Override
    public String deCryptResult(String res) {
        return mParamsTools.deCryptResult(mContext, res);
    }

    @Override
    public String getCookie() {
        // No Cookie header is sent unless a subclass overrides this.
        return null;
    }

    protected void initParams(Map<String, String> params) {
    }
}
