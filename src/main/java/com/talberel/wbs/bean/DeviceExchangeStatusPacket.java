/*
 * Device exchange-status packet holding the device id, sent under command DEVICE_STATUS_EXCHANGE
 * (9).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备交换状态信息
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceExchangeStatusPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.DEVICE_STATUS_EXCHANGE.getId();
    }
}
