/*
 * Forwards a device base-info packet to the web service and picks the target URL by the device
 * keyword. The packet's keyword is mapped to a DeviceKeyWord constant, and that constant's name
 * selects a BuildDeviceKeyWordService from the upload-data factory. The packet is converted to a
 * hutool JSON object. When a builder exists, the object is handed to it to get a keyword-specific
 * URL; otherwise the default device-info URL is used.
 */
package com.talberel.das.service.impl;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.talberel.das.service.BuildDeviceKeyWordService;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.das.utils.BuildUploadDataFactory;
import com.talberel.wbs.bean.DeviceBaseInfoPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.constant.DeviceKeyWord;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceBaseInfoService")
public class DeviceBaseInfoServiceImpl extends BaseService implements BusinessHandleService {

    @Autowired
    private BuildUploadDataFactory dataFactory;

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceBaseInfoPacket baseInfoPacket = (DeviceBaseInfoPacket) packet;

        String url = "/mps/device/deviceInfo";
        String keyWordUrl = "";

        String deviceId = baseInfoPacket.getDeviceId();
        String keyWord = baseInfoPacket.getKeyWord();
        DeviceKeyWord keyWordByNew = DeviceKeyWord.getKeyWordByNew(keyWord);
        BuildDeviceKeyWordService keyWordService = dataFactory.getByKeyWord(keyWordByNew.name());
        // The JSON object is built once and serialized only after the builder has run, so the body
        // sent is whatever state the builder leaves it in.
        JSONObject baseObject = JSONUtil.parseObj(baseInfoPacket);
        if (null != keyWordService) {
            keyWordUrl = keyWordService.buildDeviceExtInfoData(baseObject);
        }
        // If no builder was found, or the builder returned an empty or null URL, the request falls
        // back to the default device-info endpoint.
        if (StringUtils.isNotEmpty(keyWordUrl)) {
            sendRequestToWebService(baseObject.toString(), deviceId,  keyWordUrl, HttpMethod.POST);
            logger.info("device report url[{}]",keyWordUrl);
        } else {
            sendRequestToWebService(baseObject.toString(), deviceId,  url, HttpMethod.POST);
            logger.info("device report url[{}]",url);
        }
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
