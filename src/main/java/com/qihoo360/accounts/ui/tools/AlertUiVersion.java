/*
 * Tags outgoing auth request parameters with a UI version marker plus any string fields the caller
 * supplies. It does this by wrapping whatever parameter extension ClientAuthKey already holds in a
 * decorator that adds them on each getExtensions call.
 */
package com.qihoo360.accounts.ui.tools;

import android.os.Bundle;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.IParamsExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * 标记当前使用的是QC新弹窗形式
 */
public class AlertUiVersion {

    static class VersionParamsExtension implements IParamsExtension {

        private IParamsExtension mOriginalExtension;
        private Bundle mBundle;

        public VersionParamsExtension(IParamsExtension originalExtension, Bundle bundle) {
            mOriginalExtension = originalExtension;
            mBundle = bundle;
        }

        @Override
        public Map<String, String> getExtensions(String svcode) {
            Map<String, String> result = null;
            if (mOriginalExtension != null) {
                result = mOriginalExtension.getExtensions(svcode);
            }
            // When the wrapped extension returns a map, that map is extended in place; otherwise a
            // fresh one is used.
            if (result == null) {
                result = new HashMap<String, String>();
            }
            result.put("ui_ver", "2.4.15-alert-ui");

            if (mBundle != null) {
                // Bundle entries are put after the marker, so a bundle key named ui_ver overrides
                // it, and non-string values come back from getString as null.
                for (String key : mBundle.keySet()) {
                    try {
                        result.put(key, mBundle.getString(key));
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * 标记当前使用的是QC新弹窗形式
     *
     * @param bundle 通过bundle自定义字段
     */
    public static void setAlertUiVersion(Bundle bundle) {
        ClientAuthKey authKey = ClientAuthKey.getInstance();
        IParamsExtension paramsExtension = authKey.getParamsExtension();
        // Wrapping happens once: a later call finds the wrapper already installed, and its bundle
        // is ignored.
        if (paramsExtension == null || !(paramsExtension instanceof VersionParamsExtension)) {
            authKey.setParamsExtension(new VersionParamsExtension(paramsExtension, bundle));
        }
    }

}
