/*
 * Spring fills each field from application properties when it creates this component, and Lombok
 * adds a getter for each field. The two annotated setters store nothing here. During the same
 * injection Spring passes them their property values, which go into static state in
 * AuthorizationUtil and EncryptionUtil. Those two utilities therefore hold a password and a key
 * only once this bean exists.
 */
package com.talberel.das.conf;

import com.talberel.wbs.utils.AuthorizationUtil;
import com.talberel.wbs.utils.EncryptionUtil;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统配置, 取自 application.properties
 **/
@Getter
@Component
public class SystemConfig {

    @Value("${server.port}")
    private int serverPort;

    @Value("${das.tcp-server-port}")
    private int tcpServerPort;

    @Value("${das.http-server-port}")
    private int httpServerPort;

    @Value("${das.ssl-enable}")
    private boolean sslEnable;

    /** keystore 密码, EncryptionUtil 加密后的密文 */
    @Value("${das.ssl-password}")
    private String SSLPassWord;

    /** 文件下载服务 */
    @Value("${das.sgs-address}")
    private String sgsAddress;

    @Value("${das.sgs-port}")
    private int sgsPort;

    /** 文件上传服务 */
    @Value("${das.fts-address}")
    private String ftsAddress;

    @Value("${das.fts-port}")
    private int ftsPort;

    /** 平台地址 */
    @Value("${das.web-service-address}")
    private String webServiceAddress;

    /** 设备的共享密码, 交给 AuthorizationUtil */
    @Value("${das.auth-password}")
    public void setAuthPassword(String authPassword) {
        AuthorizationUtil.setPassword(authPassword);
    }

    /** 配置中密文的解密密钥, 交给 EncryptionUtil */
    @Value("${das.encryption-key}")
    public void setEncryptionKey(String encryptionKey) {
        EncryptionUtil.setKey(encryptionKey);
    }
}
