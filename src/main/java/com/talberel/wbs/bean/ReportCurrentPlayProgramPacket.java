/*
 * Report of the program a device is currently playing, holding the device id, under command
 * REPORT_CURRENT_PLAY_PROGRAM (14).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 上报当前播放节目
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportCurrentPlayProgramPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.REPORT_CURRENT_PLAY_PROGRAM.getId();
    }
}
