/*
 * Symmetric encryption helpers in two pairs. The server pair takes a caller key or the stored app
 * key; the local pair takes a caller key or the built-in local key. All routes share encrypt and
 * decrypt, which derive an AES key from the MD5 of the key text, so the same key and plaintext
 * always give the same ciphertext. md5 is a separate hex-digest helper.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dalterio.framework.config.SdkPrefs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密：服务端一对（app key），本地一对（本地密钥）
 * AES/ECB/PKCS5Padding，密钥为 MD5(key) 的16字节，输出 Base64（不换行）
 * 失败返回 ""，不抛异常，不返回 null
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    // 本地存储密钥
    private static final String LOCAL_KEY = "dalterio.local.store";

    // ---------------- 服务端 ----------------

    public static String encodeServer(String plain, String key) {
        return encrypt(plain, key);
    }

    public static String decodeServer(String encoded, String key) {
        return decrypt(encoded, key);
    }

    /**
     * The app key is read from SdkPrefs on each call rather than held here.
     */
    public static String encodeServer(Context context, String plain) {
        return encrypt(plain, SdkPrefs.getAppKey(context));
    }

    public static String decodeServer(Context context, String encoded) {
        return decrypt(encoded, SdkPrefs.getAppKey(context));
    }

    // ---------------- 本地 ----------------

    public static String encodeLocal(String plain, String key) {
        return encrypt(plain, key);
    }

    public static String decodeLocal(String encoded, String key) {
        return decrypt(encoded, key);
    }

    /**
     * context is not used; the fixed LOCAL_KEY is applied.
     */
    public static String encodeLocal(Context context, String plain) {
        return encrypt(plain, LOCAL_KEY);
    }

    public static String decodeLocal(Context context, String encoded) {
        return decrypt(encoded, LOCAL_KEY);
    }

    // ---------------- 算法 ----------------

    private static SecretKeySpec keyOf(String key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // A null key is hashed as an empty string. The 16-byte MD5 digest is exactly the length of
        // an AES-128 key.
        byte[] k = md.digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }

    private static String encrypt(String plain, String key) {
        if (plain == null) {
            // Null plaintext returns "" without encrypting, while an empty string still encrypts
            // to one padded block.
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line. For example, a 5-byte UTF-8 string pads to one
            // 16-byte block, which encodes to 24 Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a missing cipher provider, comes back as "" instead of being
            // thrown.
            return "";
        }
    }

    private static String decrypt(String encoded, String key) {
        // Null or empty input returns "" at once. Invalid Base64, a wrong key or bad padding also
        // end as "" through the catch.
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 小写十六进制
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // b & 0xff stops sign extension, so each byte becomes exactly two hex digits and
                // the digest 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
