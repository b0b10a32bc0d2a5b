/*
 * Reads the package's signatures through BinderUtils, parses each one as an X.509 certificate and
 * encodes its public key with Base64, keeping the signature order. Any failure returns null rather
 * than a partial array.
 */
package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.qihoo360.accounts.base.utils.BinderUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * The public keys of a package's signing certificates, each as Base64 of its encoded form.
 */
public class CertUtils {

    /** Null when the package is unknown or has no readable certificate. */
    @SuppressWarnings("deprecation")
    public static String[] getPublicKeys(Context context, String pkg) {
        Signature[] signatures;
        try {
            PackageInfo info = BinderUtils.getPackageInfo(context.getPackageManager(), pkg,
                    PackageManager.GET_SIGNATURES);
            // The older signatures field is filled when GET_SIGNATURES is requested, hence the
            // deprecation suppression.
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // A package with no signatures gives null, just like an unknown one.
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        String[] keys = new String[signatures.length];
        try {
            // One factory is reused for every certificate.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length; i++) {
                byte[] key = factory.generateCertificate(
                        new ByteArrayInputStream(signatures[i].toByteArray())).getPublicKey().getEncoded();
                // NO_WRAP puts each key on a single line, so keys can be compared as plain
                // strings.
                keys[i] = Base64.encodeToString(key, Base64.NO_WRAP);
            }
        } catch (CertificateException e) {
            // One unparsable certificate discards every key, not just its own.
            return null;
        }
        return keys;
    }
}
