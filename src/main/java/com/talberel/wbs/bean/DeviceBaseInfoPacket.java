/*
 * Device base-info report with a device id and a keyword string, sent under command
 * DEVICE_BASE_INFO (10).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备基础信息上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceBaseInfoPacket extends Packet {

    private String deviceId;

    private String keyWord;

    @Override
    public Byte getCommand() {
        return Command.DEVICE_BASE_INFO.getId();
    }
}
