/*
 * Forwards a device's play plan material download result to the web service. The packet is cast to
 * ReportPlayMaterialDownloadPacket and posted unchanged, with its own device id, to the material
 * download endpoint. Status packets are ignored.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportPlayMaterialDownloadPacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/***
 * 播放计划素材下载结果上报
 *
 */
@Service("playPlanMaterialDownload")
public class PlayPlanMaterialDownloadServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {

        // Any other packet type makes this cast throw ClassCastException, so callers must pass
        // only download reports here.
        ReportPlayMaterialDownloadPacket playMaterialDownloadPacket = (ReportPlayMaterialDownloadPacket) packet;
        String url = "/mps/device/playMaterialDownload";
        String deviceId = playMaterialDownloadPacket.getDeviceId();
        sendRequestToWebService(playMaterialDownloadPacket,deviceId,url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
