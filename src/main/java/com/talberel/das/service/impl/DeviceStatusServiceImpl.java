/*
 * Reports device status to the web service's status endpoint. The channel-aware handler fills in a
 * missing device id from the channel and skips the report when none can be found. It also drops
 * the cached channel when the device reports offline. The channel-less overload posts the packet
 * as it is.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceStatusService")
public class DeviceStatusServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceStatusPacket deviceStatusPacket = (DeviceStatusPacket) packet;

        String url = "/mps/device/status";

        String deviceId = deviceStatusPacket.getDeviceId();

        // A packet without an id takes the id bound to its channel, and that id is written back
        // into the packet so the posted body carries it.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdByChannel(ctx);
            deviceStatusPacket.setDeviceId(deviceId);
        }

        logger.info("the device: {} status: {}", deviceId, deviceStatusPacket.getDeviceStatus());
        // The id is checked again after the fallback and after logging, so an unknown device is
        // logged with an empty id but never posted.
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        // status "0": the device went offline, drop its cached channel
        if ("0".equals(deviceStatusPacket.getDeviceStatus())) {
            deleteDeviceChannel(deviceId);
        }
        sendRequestToWebService(deviceStatusPacket, deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket deviceStatusPacket) {

        String url = "/mps/device/status";

        String deviceId = deviceStatusPacket.getDeviceId();

        logger.info("the device: {} status: {}", deviceId, deviceStatusPacket.getDeviceStatus());

        sendRequestToWebService(deviceStatusPacket, deviceId, url, HttpMethod.POST);
    }
}
