// Stand-in for the host app's crypto helper: AES of UTF-8 text to Base64 and back, with a key derived from a key text.
package com.yy.mobile.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /** The key of texts this app keeps for itself. */
    private static final String LOCAL_KEY = "com.yy.mobile.util.CryptoUtil";

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    public static String encrypt(String plain, String key) throws GeneralSecurityException {
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public static String decrypt(String sealed, String key) throws GeneralSecurityException {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(sealed, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static String encrypt(String plain) throws GeneralSecurityException {
        return encrypt(plain, LOCAL_KEY);
    }

    public static String decrypt(String sealed) throws GeneralSecurityException {
        return decrypt(sealed, LOCAL_KEY);
    }
}
