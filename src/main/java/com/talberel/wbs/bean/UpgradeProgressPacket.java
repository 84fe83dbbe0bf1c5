/*
 * Device upgrade-progress notice holding the device id, under command UPGRADE_PROGRESS (5).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备升级进度通知
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class UpgradeProgressPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.UPGRADE_PROGRESS.getId();
    }
}
