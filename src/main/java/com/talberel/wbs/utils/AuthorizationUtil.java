/*
 * Checks device credentials by recomputing the password digest from nonce, created and the shared
 * password, then comparing it with the digest sent. The header variant copies four headers into a
 * LoginRequestPacket and reuses the packet check, and the servlet variant reads those same headers
 * from the request.
 */
package com.talberel.wbs.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.digest.DigestUtil;

import com.talberel.wbs.bean.LoginRequestPacket;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 鉴权: passwordDigest = Base64(SHA-1(nonce + created + password))
 **/
public class AuthorizationUtil {

    /** 设备的共享密码, 启动时由配置传入 */
    private static volatile String password;

    public static void setPassword(String password) {
        AuthorizationUtil.password = password;
    }

    public static boolean authSuccess(LoginRequestPacket packet) {
        String nonce = packet.getNonce();
        String created = packet.getCreated();
        String digest = packet.getPasswordDigest();
        // Any missing or empty username, created, nonce or digest fails at once. The username is
        // only checked for presence and never compared.
        if (StringUtils.isAnyEmpty(packet.getUserName(), created, nonce, digest)) {
            return false;
        }
        // The concatenation order is nonce, then created, then password, so a digest computed in
        // any other order never matches.
        return digest.equals(Base64.encode(DigestUtil.sha1(nonce + created + password)));
    }

    public static boolean authSuccess(HttpServletRequest request) {
        return authSuccess(request::getHeader);
    }

    /** 按请求头 Username, Created, Nonce, PasswordDigest 鉴权 */
    public static boolean authSuccess(Function<String, String> header) {
        LoginRequestPacket packet = new LoginRequestPacket();
        packet.setUserName(header.apply("Username"));
        packet.setCreated(header.apply("Created"));
        packet.setNonce(header.apply("Nonce"));
        packet.setPasswordDigest(header.apply("PasswordDigest"));
        return authSuccess(packet);
    }
}
