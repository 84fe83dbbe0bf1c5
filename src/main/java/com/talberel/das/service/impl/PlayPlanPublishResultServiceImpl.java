/*
 * Forwards a device's play plan publish result to the web service. The packet is cast to
 * ReportPlayPublishResultPacket and posted unchanged, with its own device id, to the play publish
 * endpoint. Status packets are ignored.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportPlayPublishResultPacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/***
 * 播放计划发布结果上报
 *
 */
@Service("playPlanPublishResult")
public class PlayPlanPublishResultServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {

        // OldDeviceServiceImpl posts to the same endpoint with the same packet type, so both
        // device paths arrive in one format.
        ReportPlayPublishResultPacket playPublishResultPacket = (ReportPlayPublishResultPacket) packet;
        String url = "/mps/device/playPublish";
        String deviceId = playPublishResultPacket.getDeviceId();
        sendRequestToWebService(playPublishResultPacket,deviceId,url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
