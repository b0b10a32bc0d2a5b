/*
 * Reads a signature file from the assets of another installed package and checks it with RSAUtil
 * against a string built from the file's header fields and a key. verify uses the package's first
 * public key from CertUtils, and verifyDebugCert uses the fixed DEBUG_KEY. Both load and parse the
 * file first, filling the fields that getSource, getSigData and getAppPermissionInfo read.
 * continueVerifyDebugCert skips loading, so it depends on an earlier verify or verifyDebugCert
 * call having parsed the file. The verification methods return false on the failures they catch.
 */
package com.qihoo360.sso.extra;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo360.accounts.base.utils.RSAUtil;
import com.qihoo360.sso.utils.CertUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureParser {
    private static final String    TAG = "ACCOUNT.SignatureParser";

    private static final String DEBUG_KEY = "55AA55AADEBUGCERTIFICATEAA55AA55";

    /**
     * Header ints read from the file; mParam1 and mParam2 become the permission flag and values.
     */
    private int mVersionCode, mParam1, mParam2;

    private String mParam3;

    private byte[] mSigData;

    private AppPermissionInfo mAppPermissionInfo;

    private final String mPackageName;

    public SignatureParser(String packageName) {
        mPackageName = packageName;
    }

    public boolean verify( Context context) {
        boolean result = false;
        // Only the checked exceptions listed below are turned into false; runtime exceptions
        // propagate, unlike in verifyDebugCert, which catches every Exception.
        try {
            String[] pubKeys = CertUtils.getPublicKeys(context, mPackageName);
            if (pubKeys != null && pubKeys.length > 0) {
                // CONTEXT_IGNORE_SECURITY allows creating a context for another package so its
                // assets can be opened.
                Context packageContext = context.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY);
                InputStream is = packageContext.getResources().getAssets()
                                .open("qihoo360account.sig");
                parser(is);
                // Only the first public key is used, even when the package reports several.
                String targetSource = getSource(pubKeys[0]);
                byte[] hash = RSAUtil.MdigestSHA(targetSource);
                // RSAUtil receives the embedded key, the hash of the source string and the file's
                // signature bytes, and its boolean answer becomes the result.
                result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES, hash, getSigData());
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeySpecException e) {
        } catch (SignatureException e) {
        }
        return result;
    }

    public boolean verifyDebugCert(Context context) {
        boolean result = false;
        try {
            Context packageContext = context.createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY);
            InputStream is = packageContext.getResources().getAssets()
                            .open("qihoo360account.sig");
            parser(is);
            String targetSource = getSource(DEBUG_KEY);
            byte[] hash = RSAUtil.MdigestSHA(targetSource);
            result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES, hash, getSigData());
        } catch (Exception e) {
        }
        return result;
    }

    public boolean continueVerifyDebugCert() {
        boolean result = false;
        try {
            String targetSource = getSource(DEBUG_KEY);
            byte[] hash = RSAUtil.MdigestSHA(targetSource);
            result = RSAUtil.decryptByPublicKey(RSAUtil.PUBLIC_KEY_IN_BYTES, hash, getSigData());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Expected layout, big-endian as DataInputStream reads it: int version, int flag, int values,
     * a modified-UTF-8 string body, an int signature length, then that many bytes. A short header
     * throws EOFException.
     */
    private void parser(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        mVersionCode = dis.readInt();
        mParam1 = dis.readInt();
        mParam2 = dis.readInt();
        mParam3 = dis.readUTF();
        int sigSize = dis.readInt();
        if (sigSize < 0) {
            throw new IOException("invalid signature size: " + sigSize);
        }
        mSigData = readBytes(dis, sigSize);
        // Built only after a full parse, so getAppPermissionInfo stays null until a parse has
        // succeeded.
        mAppPermissionInfo = new AppPermissionInfo(mPackageName.hashCode(), mParam1, mParam2, mParam3);
    }

    private static byte[] readBytes(InputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int remaining = size;
        while (remaining > 0) {
            // Each read asks for at most one buffer or what is still needed. If the stream ends
            // early, the loop stops and returns fewer than size bytes rather than failing.
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public String getSource(String pubKey) {
        StringBuffer sb = new StringBuffer();
        // Numbers are appended in decimal with no separators. For example, version 1, flag 15,
        // values 0, body "ab" and key "K" give "1150abK".
        sb.append(mVersionCode);
        sb.append(mParam1);
        sb.append(mParam2);
        sb.append(mParam3);
        sb.append(pubKey);
        return sb.toString();
    }

    public byte[] getSigData() {
        return mSigData;
    }

    public AppPermissionInfo getAppPermissionInfo() {
        return mAppPermissionInfo;
    }
}
