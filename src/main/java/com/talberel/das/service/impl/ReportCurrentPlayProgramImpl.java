/*
 * Forwards the program a device is currently playing to the web service. The cast packet is posted
 * with its device id to the URL held by EnumDASSendUrl.REPORT_CURRENT_PLAY_PROGRAM, not a literal
 * path.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportCurrentPlayProgramPacket;
import com.talberel.wbs.enumConstant.EnumDASSendUrl;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * 上报当前播放节目
 */
@Service("reportCurrentPlayProgram")
public class ReportCurrentPlayProgramImpl extends BaseService implements BusinessHandleService {
    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        // A packet of any other type fails this cast with ClassCastException before anything is
        // sent.
        ReportCurrentPlayProgramPacket packetReq = (ReportCurrentPlayProgramPacket)packet;
        String url = EnumDASSendUrl.REPORT_CURRENT_PLAY_PROGRAM.getUrl();
        sendRequestToWebService(packetReq,packetReq.getDeviceId(),url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {
        // NOOP
    }
}
