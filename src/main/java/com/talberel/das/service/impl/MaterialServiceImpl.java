/*
 * Forwards a device's material address report to the web service. The packet is cast to
 * MaterialPacket and posted, with its own device id, to the material address endpoint. Device
 * status packets are ignored.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.MaterialPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/***
 * 素材地址上报
 *
 */
@Service("materialService")
public class MaterialServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {

        // The cast throws ClassCastException for any other packet type, so only material packets
        // may be passed here.
        MaterialPacket materialPacket = (MaterialPacket)packet;
        String url = "/mps/device/materialAddress";
        String deviceId = materialPacket.getDeviceId();
        sendRequestToWebService(materialPacket,deviceId,url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket devicePacket) {

    }
}
