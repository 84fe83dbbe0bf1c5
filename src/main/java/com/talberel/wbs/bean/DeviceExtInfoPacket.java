/*
 * Device extended-information packet holding the device id, sent under command DEVICE_EXT_INFO
 * (8).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备扩展信息
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceExtInfoPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.DEVICE_EXT_INFO.getId();
    }
}
