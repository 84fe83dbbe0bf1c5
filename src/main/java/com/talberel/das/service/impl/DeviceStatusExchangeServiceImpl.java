/*
 * Relays a DeviceExchangeStatusPacket to the web service's deviceExchangeStatus endpoint as a POST
 * keyed by the packet's device id. The packet is passed through unchanged, the response is dropped
 * and the channel context is not used. A packet of any other type fails the cast with
 * ClassCastException.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceExchangeStatusPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceStatusExchangeService")
public class DeviceStatusExchangeServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceExchangeStatusPacket exchangeStatusPacket = (DeviceExchangeStatusPacket) packet;

        String url = "/mps/device/deviceExchangeStatus";

        String deviceId = exchangeStatusPacket.getDeviceId();
        sendRequestToWebService(exchangeStatusPacket, deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
