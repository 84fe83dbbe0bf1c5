/*
 * Request from a device for its materials, holding the device id, under command
 * GUIDESCREEN_MATERIAL_GET (16).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备获取注册素材
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceMaterialPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.GUIDESCREEN_MATERIAL_GET.getId();
    }
}
