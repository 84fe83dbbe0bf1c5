/*
 * Material play-count report keyed by screenCode rather than deviceId, sent under command
 * GUIDESCREEN_REFRESH_CENTUS (17).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 素材播放次数上报
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialCensusPacket extends Packet {

    private String screenCode;

    @Override
    public Byte getCommand() {
        return Command.GUIDESCREEN_REFRESH_CENTUS.getId();
    }
}
