/*
 * Forwards a device's play plan deletion result to the web service. The incoming packet is cast to
 * ReportPlayDeleteResultPacket and posted unchanged, with its own device id, to the play delete
 * endpoint.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportPlayDeleteResultPacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/***
 * 播放计划删除结果上报
 *
 */
@Service("playPlanDeleteResult")
public class PlayPlanDeleteResultServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {

        ReportPlayDeleteResultPacket playDeleteResultPacket = (ReportPlayDeleteResultPacket) packet;
        String url = "/mps/device/playDelete";
        String deviceId = playDeleteResultPacket.getDeviceId();
        sendRequestToWebService(playDeleteResultPacket,deviceId,url, HttpMethod.POST);
    }

    /**
     * A status packet means nothing to this handler, so the method does nothing.
     */
    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
