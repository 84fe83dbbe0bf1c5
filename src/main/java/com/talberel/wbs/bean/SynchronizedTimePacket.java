/*
 * Carries a Long time value for clock calibration, under command SYNCHRONIZED_TIME (7).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 校准时间
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class SynchronizedTimePacket extends Packet {

    private Long time;

    @Override
    public Byte getCommand() {
        return Command.SYNCHRONIZED_TIME.getId();
    }
}
