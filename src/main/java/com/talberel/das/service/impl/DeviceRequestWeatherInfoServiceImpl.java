/*
 * Forwards a device's weather request to the web service's weather-query endpoint and logs the
 * response. Nothing is written back on the channel context here.
 */
package com.talberel.das.service.impl;

import com.alibaba.fastjson.JSON;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceRequestWeatherInfoPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.http.BaseResponse;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("guidescreenRequestWeatherInfo")
public class DeviceRequestWeatherInfoServiceImpl extends BaseService implements BusinessHandleService {
    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        DeviceRequestWeatherInfoPacket requestWeatherInfoPacket = (DeviceRequestWeatherInfoPacket) packet;

        String url = "/mps/weather/queryWeatherInfo";
        String deviceId = requestWeatherInfoPacket.getDeviceId();
        BaseResponse baseResponse = sendRequestToWebService(requestWeatherInfoPacket, deviceId, url, HttpMethod.POST);
        // The response is serialized only for the log line; fastjson renders a null response as
        // the text null, so a failed call still logs without throwing.
        String body = JSON.toJSONString(baseResponse);
        logger.info("device request weatherInfo [{}]", body);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
