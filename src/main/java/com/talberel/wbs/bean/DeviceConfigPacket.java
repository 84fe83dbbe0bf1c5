/*
 * Configuration sent to a new device: a module code, a command string and a config object. Each is
 * written under an upper-case JSON key. Its packet command byte is DEVICE_CONFIG (21).
 */
package com.talberel.wbs.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 下发到新设备的配置
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceConfigPacket extends Packet {

    @JSONField(name = "MODULE_CODE")
    private String MODULE_CODE;

    /**
     * This field is mapped to JSON through the annotated getCOMMAND getter instead of a field
     * annotation.
     */
    private String COMMAND;

    @JSONField(name = "CONFIG")
    private Object CONFIG;

    /** 与 getCommand() 仅大小写不同, lombok 不会生成 */
    @JSONField(name = "COMMAND")
    public String getCOMMAND() {
        return COMMAND;
    }

    @Override
    public Byte getCommand() {
        return Command.DEVICE_CONFIG.getId();
    }
}
