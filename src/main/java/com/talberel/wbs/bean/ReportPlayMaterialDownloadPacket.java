/*
 * Result of a device downloading play-plan materials, holding the device id, under command
 * REPORT_PLAY_MATERIAL_DOWNLOAD (13).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 播放计划素材下载结果上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportPlayMaterialDownloadPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.REPORT_PLAY_MATERIAL_DOWNLOAD.getId();
    }
}
