package com.qihoo360.accounts.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA with X.509 public keys given in Base64 (PKCS#1 padding).
 */
public class RSAUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * PKCS#1 padding limits a block: for example, a 1024-bit key encrypts at most 117 bytes of
     * UTF-8 text.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * The public key that an app's qihoo360account.sig must verify against. Its private half was
     * never kept, so no signature file made here verifies.
     */
    public static final byte[] PUBLIC_KEY_IN_BYTES = Base64.decode(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrRZ4QXFWyveECJpkuOhQlcdfEn52NIWL3mJyVmVopD1pKW+hituaaQSujgX6c"
                    + "T1jTxt2+qdJXBYhbcuD+FsgaZjbk5G7gTRpvL6MA4+iZJckV49X4RXwo9HkpJiGeLXf0OtsTlauE/mJ3Mz9IV2q3esffF/Gg"
                    + "q5NOLvTbPL5HvQIDAQAB", Base64.DEFAULT);

    public static PublicKey getPublicKeyFromX509(String algorithm, String keyBase64) throws Exception {
        byte[] encoded = Base64.decode(keyBase64, Base64.DEFAULT);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * The text encrypted with the public key, in Base64; null when the key is unusable.
     */
    public static String encryptByPublic(String plain, String keyBase64) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKeyFromX509("RSA", keyBase64));
            // NO_WRAP keeps the Base64 on one line. DEFAULT would break it every 76 characters.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a bad key or over-long text, gives null, unlike the "" of
            // decryptByPublic.
            return null;
        }
    }

    /**
     * Opens, with the public key, text that the private key encrypted; "" when it does not open.
     */
    public static String decryptByPublic(String cipherBase64, String keyBase64) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getPublicKeyFromX509("RSA", keyBase64));
            return new String(cipher.doFinal(Base64.decode(cipherBase64, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            // Failure gives "", which callers cannot tell apart from a decrypted empty text.
            return "";
        }
    }

    public static byte[] MdigestSHA(String source) throws NoSuchAlgorithmException {
        // "SHA" names SHA-1, a 20-byte digest.
        return MessageDigest.getInstance("SHA").digest(source.getBytes(UTF_8));
    }

    /**
     * True when the signature, opened with the public key, is the given hash.
     */
    public static boolean decryptByPublicKey(byte[] publicKey, byte[] hash, byte[] signature)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, SignatureException {
        // A malformed key throws here, before the try, as InvalidKeySpecException.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The opened block is compared byte for byte with the hash, so the signature must hold
            // exactly the bare hash.
            return Arrays.equals(hash, cipher.doFinal(signature));
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new SignatureException(e);
        }
    }
}
