/*
 * Result of a material deletion on a device, holding the device id, under command
 * GUIDESCREEN_MATERIAL_DELETE (19).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 挂屏素材删除结果上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class GuideMaterialDeleteResultPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.GUIDESCREEN_MATERIAL_DELETE.getId();
    }
}
