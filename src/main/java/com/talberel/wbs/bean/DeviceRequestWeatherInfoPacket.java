/*
 * Weather request from a device, holding the device id, sent under command
 * GUIDESCREEN_REQUEST_WEATHERINFO (15).
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 挂屏请求天气信息
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceRequestWeatherInfoPacket extends Packet {

    private String deviceId;

    @Override
    public Byte getCommand() {
        return Command.GUIDESCREEN_REQUEST_WEATHERINFO.getId();
    }
}
