/*
 * Keeps one process-wide AES key, set from configuration as UTF-8 bytes that must number 16, 24 or
 * 32, and decrypts configured ciphertext into a string with it.
 */
package com.talberel.wbs.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

/**
 * 配置中敏感信息的解密(AES, 密文为Base64)
 **/
public class EncryptionUtil {

    /** 密钥, 启动时由配置传入 */
    private static volatile byte[] key;

    public static void setKey(String key) {
        EncryptionUtil.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public static String decrypt(String content) {
        return SecureUtil.aes(key).decryptStr(content);
    }
}
