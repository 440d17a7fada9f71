/*
 * Alias layer over CryptoUtils. encrypt, encryptData, decryptData, decode, readData and decodeData
 * all go to the server pair. encryptText and decryptText go to the local pair with a caller key.
 * The Context variants use the stored app key, and failures come back as "" as in CryptoUtils.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * 服务端数据/本地数据编解码（委托 CryptoUtils）
 */
public class DeviceDataUtil {

    // 服务端数据编码（指定密钥）
    public static String encrypt(String plain, String key) {
        return CryptoUtils.encodeServer(plain, key);
    }

    public static String encryptData(String plain, String key) {
        return CryptoUtils.encodeServer(plain, key);
    }

    // 服务端数据编码（app key）
    public static String encrypt(Context context, String plain) {
        return CryptoUtils.encodeServer(context, plain);
    }

    // 服务端数据解码（指定密钥）
    public static String decryptData(String encoded, String key) {
        return CryptoUtils.decodeServer(encoded, key);
    }

    // 服务端数据解码（app key）
    public static String decode(Context context, String encoded) {
        return CryptoUtils.decodeServer(context, encoded);
    }

    /**
     * readData and decodeData behave exactly like decode.
     */
    public static String readData(Context context, String encoded) {
        return CryptoUtils.decodeServer(context, encoded);
    }

    public static String decodeData(Context context, String encoded) {
        return CryptoUtils.decodeServer(context, encoded);
    }

    // 本地数据编解码
    public static String encryptText(String plain, String key) {
        return CryptoUtils.encodeLocal(plain, key);
    }

    public static String decryptText(String encoded, String key) {
        return CryptoUtils.decodeLocal(encoded, key);
    }
}
