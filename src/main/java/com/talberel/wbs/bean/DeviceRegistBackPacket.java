/*
 * Registration reply to a device, carrying a success flag, a code and a COMMAND byte written under
 * the JSON key COMMAND. Its own packet command is DEVICE_INFO (3).
 */
package com.talberel.wbs.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备注册返回
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceRegistBackPacket extends Packet {

    private Boolean success;

    private String code;

    private Byte COMMAND;

    /** 与 getCommand() 仅大小写不同, lombok 不会生成 */
    @JSONField(name = "COMMAND")
    public Byte getCOMMAND() {
        return COMMAND;
    }

    @Override
    public Byte getCommand() {
        return Command.DEVICE_INFO.getId();
    }
}
