package com.talberel.wbs.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

/**
 * 配置中敏感信息的解密(AES, 密文为Base64)
 **/
public class EncryptionUtil {

    private static final byte[] KEY = "talberel-wbs-key".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String content) {
        return SecureUtil.aes(KEY).decryptStr(content);
    }
}
