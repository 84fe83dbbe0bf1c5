/*
 * Relays a delete-result packet to the web service's playDelete endpoint as a POST keyed by the
 * packet's device id. The packet is forwarded unchanged, the response is discarded and nothing is
 * written back to the device.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.GuideMaterialDeleteResultPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * Description: guide delete material callback packet
 */
@Service("guidescreenMaterialDelete")
public class GuideMaterialDelResultServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        // The cast requires a GuideMaterialDeleteResultPacket; any other Packet throws
        // ClassCastException before the request is sent.
        GuideMaterialDeleteResultPacket materialDeleteResultPacket = (GuideMaterialDeleteResultPacket) packet;

        String url = "/mps/device/playDelete";

        String deviceId = materialDeleteResultPacket.getDeviceId();
        sendRequestToWebService(materialDeleteResultPacket, deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
