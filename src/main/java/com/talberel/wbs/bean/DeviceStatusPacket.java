/*
 * Device status notice with the device id and a status string, under command DEVICE_STATUS (4).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备状态通知
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceStatusPacket extends Packet {

    private String deviceId;

    private String deviceStatus;

    @Override
    public Byte getCommand() {
        return Command.DEVICE_STATUS.getId();
    }
}
