/*
 * Heartbeat packet with no fields beyond those in Packet, under command id 1.
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

/**
 * 心跳
 **/
public class HeartBeatPacket extends Packet {

    @Override
    public Byte getCommand() {
        return Command.HEARD_BEAT.getId();
    }
}
