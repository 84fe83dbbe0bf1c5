/*
 * Packet carrying only Packet's authentication fields, under command 2. AuthorizationUtil fills
 * one to check credentials.
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

/**
 * 服务配置下发请求
 **/
public class LoginRequestPacket extends Packet {

    @Override
    public Byte getCommand() {
        return Command.SERVICE_CONFIG_DELIVERY.getId();
    }
}
