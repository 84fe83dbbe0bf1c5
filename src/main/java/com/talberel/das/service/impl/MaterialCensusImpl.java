/*
 * Forwards a material census report to the web service's reportMaterialCensus endpoint, keyed by
 * the packet's screen code. A missing screen code is filled from the id bound to the channel. A
 * report whose code is still empty after that is logged and dropped without a request.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.MaterialCensusPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * material info census warp
 **/
@Service("materialCensusService")
public class MaterialCensusImpl extends BaseService implements BusinessHandleService {


    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        MaterialCensusPacket materialCensusPacket = (MaterialCensusPacket) packet;

        String url = "/mps/device/reportMaterialCensus";

        String deviceId = materialCensusPacket.getScreenCode();

        // The recovered id is written back as the screen code so the posted body carries it; the
        // second check below catches a channel with no bound id.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdByChannel(ctx);
            materialCensusPacket.setScreenCode(deviceId);
        }

        logger.info("the material  census upload : {} }", deviceId);
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        sendRequestToWebService(materialCensusPacket,  deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
