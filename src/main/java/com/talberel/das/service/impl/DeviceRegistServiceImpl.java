/*
 * Registers a connecting device and answers it on the same channel. The packet is posted to the
 * web service's registration endpoint with this server's address and a device-type id added. A
 * DeviceRegistBackPacket is then written back. The channel is cached under the device id before
 * the web call, and the reply echoes the packet's credential fields along with the web service's
 * result.
 */
package com.talberel.das.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.AdverDeviceRegistPacket;
import com.talberel.wbs.bean.DeviceRegistBackPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.constant.Command;
import com.talberel.wbs.constant.DeviceTypeEnum;
import com.talberel.wbs.http.BaseResponse;
import com.talberel.wbs.utils.IPUtils;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("deviceRegistService")
public class DeviceRegistServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        AdverDeviceRegistPacket deviceInfo = (AdverDeviceRegistPacket) packet;
        JSONObject json = (JSONObject) JSON.toJSON(deviceInfo);
        logger.info("base device registinfo:[{}]",json.toJSONString());
        String url = "/mps/device/regist";
        String deviceId = deviceInfo.getDeviceId();
        // dasIP and dasPort carry this server's local IP and configured port in the body, and
        // whichDevice carries the AdverNewDevice type id.
        json.put("dasIP", IPUtils.getLocalIpAddr());
        json.put("dasPort", systemConfig.getServerPort());
        json.put("whichDevice", DeviceTypeEnum.AdverNewDevice.getId());

        // The channel is cached before the request, so caching happens whatever the web call
        // returns.
        saveDeviceChannel(deviceId, ctx);

        BaseResponse br = sendRequestToWebService(json, deviceId, url, HttpMethod.POST);

        DeviceRegistBackPacket backPacket = new DeviceRegistBackPacket();
        backPacket.setUserName(deviceInfo.getUserName());
        backPacket.setCreated(deviceInfo.getCreated());
        backPacket.setNonce(deviceInfo.getNonce());
        backPacket.setPasswordDigest(deviceInfo.getPasswordDigest());
        backPacket.setCOMMAND(Command.DEVICE_INFO.getId());
        // With a null response, success and code keep the reply packet's defaults, yet the reply
        // is still written to the device.
        if (null != br) {
            logger.info("设置设备注册返回开始");
            backPacket.setSuccess(br.isSuccess());
            backPacket.setCode(br.getRetCode());
            logger.info("设置设备注册返回完成");
        }
        logger.info("设备注册返回：{}", JSON.toJSONString(backPacket));
        ctx.writeAndFlush(backPacket);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
