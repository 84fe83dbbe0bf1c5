/*
 * Forwards a device extended-info packet to the web service as JSON. It posts to the same
 * device-info URL the base-info handler uses by default. The packet is converted with hutool,
 * tagged and posted, and the response is not read.
 */
package com.talberel.das.service.impl;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.das.utils.BuildUploadDataFactory;
import com.talberel.wbs.bean.DeviceExtInfoPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceExtInfoService")
public class DeviceExtInfoServiceImpl extends BaseService implements BusinessHandleService {

    @Autowired
    private BuildUploadDataFactory dataFactory;

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceExtInfoPacket extInfoPacket = (DeviceExtInfoPacket) packet;

        String url = "/mps/device/deviceInfo";

        String deviceId = extInfoPacket.getDeviceId();
        JSONObject extInfoObject = JSONUtil.parseObj(extInfoPacket);
        // This marker entry, whose key and value are both deviceExtInfo, is what sets this body
        // apart from a base-info body posted to the same URL.
        extInfoObject.put("deviceExtInfo", "deviceExtInfo");
        sendRequestToWebService(extInfoObject.toString(), deviceId, url, HttpMethod.POST);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
