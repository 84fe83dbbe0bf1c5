/*
 * Report of a device's material address, holding the device id, under command MATERIAL_ADDRESS
 * (6).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备投播素材地址上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.MATERIAL_ADDRESS.getId();
    }
}
