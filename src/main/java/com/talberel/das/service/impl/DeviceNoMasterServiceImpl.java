/*
 * Relays a sync packet to the web service's deviceNoMaster endpoint as a POST keyed by its device
 * id, without reading the response or using the channel context.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.DeviceSyncNoPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * forwards device no master packets to the web service
 **/
@Service("guidescreenNoMaster")
public class DeviceNoMasterServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        // The cast means only DeviceSyncNoPacket instances may arrive here; any other Packet
        // throws ClassCastException before anything is sent.
        DeviceSyncNoPacket deviceSyncNoPacket = (DeviceSyncNoPacket) packet;

        String url = "/mps/device/deviceNoMaster";

        String deviceId = deviceSyncNoPacket.getDeviceId();
       sendRequestToWebService(deviceSyncNoPacket, deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
