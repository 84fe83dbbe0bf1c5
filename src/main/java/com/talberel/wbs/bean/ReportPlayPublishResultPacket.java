/*
 * Publish result of a play plan on a device, with the plan id and an integer status, sent under
 * command REPORT_PUBLISH_PLAY_RESULT (11).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 播放计划发布结果上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ReportPlayPublishResultPacket extends Packet {

    private String deviceId;

    private String playPlanId;

    private Integer status;

    @Override
    public Byte getCommand() {
        return Command.REPORT_PUBLISH_PLAY_RESULT.getId();
    }
}
