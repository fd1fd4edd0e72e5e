package com.hpplay.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encryption a receiver asks for with LeLink-ET: AES-128/CBC/PKCS5 with a key and an iv
 * derived from text, the cipher text carried as Base64.
 */
public class Crypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 16 bytes (the MD5 digest of the text), usable as an AES-128 key or iv.
     */
    public static byte[] derive(String seed) {
        try {
            return MessageDigest.getInstance("MD5").digest(seed.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(byte[] key, String text, byte[] iv) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decrypt(byte[] key, String text, byte[] iv) {
        return new String(run(Cipher.DECRYPT_MODE, key, iv, Base64.decode(text, Base64.DEFAULT)), UTF8);
    }

    private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
