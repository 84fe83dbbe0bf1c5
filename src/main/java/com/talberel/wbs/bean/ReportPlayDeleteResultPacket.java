/*
 * Result of deleting a play plan on a device, holding the device id, under command
 * REPORT_DELETE_PLAY_RESULT (12).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 播放计划删除结果上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportPlayDeleteResultPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.REPORT_DELETE_PLAY_RESULT.getId();
    }
}
