/*
 * Relays a device material packet to the web service's material-upgrade endpoint as a POST keyed
 * by the packet's device id. The packet object itself is handed to sendRequestToWebService without
 * conversion. The returned response is discarded, so nothing is sent back to the device and the
 * channel context goes unused.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceMaterialPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceMaterialService")
public class DeviceMaterialServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceMaterialPacket materialPacket = (DeviceMaterialPacket) packet;

        String url = "/mps/device/upgradeDeviceMaterial";

        String deviceId = materialPacket.getDeviceId();
        sendRequestToWebService(materialPacket, deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
