/*
 * Packet holding a device id, sent under command GUIDESCREEN_NO_MASTER (18) for syncing with
 * machine one.
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备同步1号机
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceSyncNoPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.GUIDESCREEN_NO_MASTER.getId();
    }
}
