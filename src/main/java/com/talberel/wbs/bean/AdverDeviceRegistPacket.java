/*
 * Device registration packet carrying the device id. It shares command id DEVICE_INFO (3) with the
 * registration reply.
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 广告机注册
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class AdverDeviceRegistPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.DEVICE_INFO.getId();
    }
}
