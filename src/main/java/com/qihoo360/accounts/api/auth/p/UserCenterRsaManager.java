/*
 * Holds the RSA public key used by the user-center code and persists it in SharedPreferences under
 * one entry. initPubKey loads the stored key, or the built-in default when nothing is stored.
 * updatePubKey first decrypts a server-supplied key with a second built-in key and then stores the
 * result. Every path test-parses the chosen key as X.509 and drops back to the default when
 * parsing fails. getRsaPubKey returns whatever the last init or update left.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.RSAUtil;

/**
 * 用户中心业务逻辑中处理Rsa公钥的更新与转换
 */
public class UserCenterRsaManager {
    private final String RSA_PUBLIC_KEY_DEFAULT = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\n"
            + "T1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\n" + "MznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\n"
            + "u2puKtYjgDNm/O0apQIDAQAB";
    private String rsaPubKey = RSA_PUBLIC_KEY_DEFAULT;
    private final String RSA_UPDATE_PUBLIC_KEY_DEFAULT = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\n"
            + "eRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\n" + "sf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n"
            + "9z38vY0sF2bERTUovQIDAQAB";
    public final String RSAKEY_SP_NAME = "qihoo360_accounts_httprsapubkey";
    private static final String PARAM_KEY = "key";

    /**
     * 初始化rsa公钥，存储并更新
     */
    private void initRsaPubKey(Context context, String initRsaKey) {
        // Serialises init and update so that reading the stored value, choosing a key and
        // assigning rsaPubKey happen as one step.
        synchronized (this) {
            // MODE_MULTI_PROCESS makes the stored key be reread from the file, so a value saved by
            // another process is seen.
            SharedPreferences sp = context.getSharedPreferences(RSAKEY_SP_NAME, Context.MODE_MULTI_PROCESS);
            String tmp = sp.getString(PARAM_KEY, "");
            // Precedence is a non-empty supplied key, then a non-empty stored key, then the
            // default. Only a supplied key is written back, and commit writes it synchronously.
            if (!TextUtils.isEmpty(initRsaKey)) {
                rsaPubKey = initRsaKey;
                sp.edit().putString(PARAM_KEY, rsaPubKey).commit();
            } else if (TextUtils.isEmpty(tmp)) {
                rsaPubKey = RSA_PUBLIC_KEY_DEFAULT;
            } else {
                rsaPubKey = tmp;
            }

            try {
                // The parsed key is discarded. The call only checks that the chosen string is
                // usable.
                RSAUtil.getPublicKeyFromX509("RSA", rsaPubKey);
            } catch (Exception e) {
                rsaPubKey = RSA_PUBLIC_KEY_DEFAULT;
            }
        }
    }

    public void initPubKey(Context context) {
        initRsaPubKey(context, "");
    }

    public void updatePubKey(Context context, String encryptedKey) {
        // If decryption yields an empty string, initRsaPubKey ignores it and falls back to the
        // stored key or the default.
        String decryptRsaKey = RSAUtil.decryptByPublic(encryptedKey, RSA_UPDATE_PUBLIC_KEY_DEFAULT);
        initRsaPubKey(context, decryptRsaKey);
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }
}
