/*
 * Forwards a device's upgrade progress report to the web service. The packet is cast to
 * UpgradeProgressPacket and posted unchanged, with its own device id, to the upgrade progress
 * endpoint. Status packets are ignored.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.UpgradeProgressPacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/***
 * 下发升级进度上报
 *
 */
@Service("upgradeProgressService")
public class UpgradeProgressServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {

        // A packet of any other type fails this cast with ClassCastException before anything is
        // sent.
        UpgradeProgressPacket upgradeProgressPacket = (UpgradeProgressPacket)packet;
        String url = "/mps/device/upgradeProgress";
        String deviceId = upgradeProgressPacket.getDeviceId();
        sendRequestToWebService(upgradeProgressPacket,deviceId,url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
