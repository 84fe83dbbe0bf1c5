/*
 * Connects HTTP requests from older devices to the web service and to the Netty channel registry.
 * Most methods copy or rename fields in the incoming fastjson object, often in place, and then
 * post it with a device id through the inherited sendRequestToWebService. The three get...Info
 * methods only read systemConfig into ServerIP/ServerPort maps. Registration is the one path that
 * touches channels: its result is written back to the device's channel, or on failure the device
 * is reported with status 0, unregistered and closed.
 */
package com.talberel.das.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talberel.das.bean.DeviceMaterial;
import com.talberel.das.bean.OldDeviceMaterial;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.das.service.BuildDeviceKeyWordService;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.das.service.OldDeviceService;
import com.talberel.das.utils.BuildUploadDataFactory;
import com.talberel.das.utils.SpringTool;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.ReportPlayPublishResultPacket;
import com.talberel.wbs.constant.Command;
import com.talberel.wbs.constant.DeviceKeyWord;
import com.talberel.wbs.constant.DeviceTypeEnum;
import com.talberel.wbs.http.BaseResponse;
import com.talberel.wbs.utils.IPUtils;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("oldDeviceService")
public class OldDeviceServiceImpl extends BaseService implements OldDeviceService {

    /**
     * Several BusinessHandleService beans exist, since each handler class here is one, so Spring
     * resolves this field by matching its name to a bean name. Renaming the field changes that
     * match.
     */
    @Autowired
    private BusinessHandleService deviceStatusService;

    @Autowired
    private BuildUploadDataFactory dataFactory;

    @Override
    public Map<String, Object> getDasInfo() {

        // Reports this instance's own address: its local IP and HTTP server port.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("ServerIP", IPUtils.getLocalIpAddr());
        resultMap.put("ServerPort", systemConfig.getHttpServerPort());
        return resultMap;
    }

    @Override
    public void sendRequestToCirs(JSONObject registData, HttpServletRequest request) {
        // The caller's registData is modified in place. These fields tell the web service which
        // DAS instance and device type the registration came through, and osVersion is copied from
        // the AndriodOSVersion key.
        registData.put("dasIP",IPUtils.getLocalIpAddr());
        registData.put("dasPort",systemConfig.getServerPort());
        registData.put("whichDevice", DeviceTypeEnum.AdverOldDevice.getId());
        registData.put("osVersion",registData.getString("AndriodOSVersion"));

        String url = "/mps/device/regist";
        String deviceId = registData.getString("DeviceID");

        // X-Real-IP is normally set by a reverse proxy. getHeader returns null when the header is
        // absent, and localIP is then null.
        String deviceIp = request.getHeader("X-Real-IP");
        registData.put("localIP",deviceIp);

        logger.info("device regist,and deviceId [{}] ",deviceId);
        BaseResponse br = sendRequestToWebService(registData,deviceId,url,HttpMethod.POST);
        // The channel is looked up after the web call. It may be null if the device has no open
        // Netty connection.
        ChannelHandlerContext ctx = NettyChannelConnectData.getDeviceChannelByDeviceId(deviceId);
        // A null response is not treated as failure and falls through to the reply below. Only an
        // explicit unsuccessful response tears down the channel and throws.
        if(br != null && !br.isSuccess()) {

            if(ctx != null) {

                // The device is first reported and dropped from the registry, and only then is the
                // connection closed.
                removeDevice(ctx);
                ctx.close();
            }
            throw new RuntimeException("注册失败。");
        }
        String body = JSON.toJSONString(br);
        logger.info("===============设备注册返回信息=====================");
        logger.info(body);
        sendResponse2Client(ctx, body, deviceId);
    }

    private void removeDevice(ChannelHandlerContext ctx) {

        // The bean is looked up by name at call time. If it is missing, the status report is
        // skipped but the channel is still removed.
        BusinessHandleService businessHandleService = (BusinessHandleService) SpringTool.getBean("deviceStatusService");
        if (businessHandleService != null) {

            DeviceStatusPacket packet = new DeviceStatusPacket();
            packet.setDeviceStatus("0");
            // The id is read from the registry before removeChannel runs below.
            String deviceId = NettyChannelConnectData.getDeviceId(ctx);
            packet.setDeviceId(deviceId);
            businessHandleService.handle(packet);
        }
        NettyChannelConnectData.removeChannel(ctx);

    }

    @Override
    public List<Object> sendWeatherRequestToCirs(JSONObject queryParameter,HttpServletRequest request) {
        // screenCode serves as the device id and is also copied into the request under deviceId.
        String deviceId = queryParameter.getString("screenCode");
        String city = queryParameter.getString("city");
        logger.info("device request weatherInfo, and city [{}]",city);
        queryParameter.put("deviceId",deviceId);
        String url = "/mps/weather/queryWeatherOldInfo";

        logger.info("device request weatherInfo, and deviceId [{}]",deviceId);
        BaseResponse baseResponse = sendRequestToWebService(queryParameter,deviceId,url,HttpMethod.POST);
        logger.info("device request weatherInfo, and weatherInfo [{}]",baseResponse);
        // retMsg must be a JSON string shaped like {"value":{"weatherInfo":[...]}}, and the array
        // elements are returned as plain objects. A null response, or a retMsg with no value
        // object, ends in a NullPointerException.
        cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(baseResponse.getRetMsg());
        JSONArray jsonArray = jsonObject.getJSONObject("value").getJSONArray("weatherInfo");
        return jsonArray.toList(Object.class);
    }

    @Override
    public void sendOldDevicePublishPlanReport(JSONObject planData) {

        // Builds the same packet type that PlayPlanPublishResultServiceImpl receives over Netty,
        // from the old device's screenId, planId and status, and posts it to the same endpoint.
        ReportPlayPublishResultPacket playPublishResultPacket = new ReportPlayPublishResultPacket();
        String url = "/mps/device/playPublish";
        String deviceId = planData.getString("screenId");
        playPublishResultPacket.setDeviceId(deviceId);
        String planId = planData.getString("planId");
        playPublishResultPacket.setPlayPlanId(planId);
        Integer status = planData.getInteger("status");
        playPublishResultPacket.setStatus(status);
        sendRequestToWebService(playPublishResultPacket,deviceId,url, HttpMethod.POST);
    }

    @Override
    public Map<String, Object> getSGSInfo() {

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("ServerIP", systemConfig.getSgsAddress());
        resultMap.put("ServerPort", systemConfig.getSgsPort());
        return resultMap;
    }

    @Override
    public void sendDeviceInfo2Cirs(JSONObject deviceInfoData, String deviceId) {
        String url = "/mps/device/deviceInfo";
        String keyWordUrl = "";
        logger.info("deviceInfo report,and deviceId [{}] ",deviceId);
        deviceInfoData.put("deviceId", deviceId);
        String keyWord = deviceInfoData.getString("keyWord");
        // The old keyword is mapped to a DeviceKeyWord, and that constant's name selects a builder
        // from the factory. A builder may supply a keyword-specific URL.
        DeviceKeyWord keyWordByOld = DeviceKeyWord.getKeyWordByOld(keyWord);
        BuildDeviceKeyWordService keyWordService = dataFactory.getByKeyWord(keyWordByOld.name());
        if(null != keyWordService){
            keyWordUrl = keyWordService.buildOldData(deviceInfoData);
        }
        // With no builder, or an empty or null URL, the report goes to the generic deviceInfo
        // endpoint instead, so it is posted exactly once.
        if(StringUtils.isNotEmpty(keyWordUrl)){
            sendRequestToWebService(deviceInfoData, deviceId, keyWordUrl, HttpMethod.POST);
        }else {
            sendRequestToWebService(deviceInfoData, deviceId, url, HttpMethod.POST);
        }
    }

    @Override
    public void sendDeviceStatus2Cirs(JSONObject screenStatusData, String devId) {

        // Nothing is posted here. The Status field is wrapped in a DeviceStatusPacket and handed
        // to the injected status service.
        DeviceStatusPacket packet = new DeviceStatusPacket();
        packet.setDeviceStatus(screenStatusData.getString("Status"));
        packet.setDeviceId(devId);
        deviceStatusService.handle(packet);
    }

    @Override
    public void sendDeviceExchangeStatus2Cirs(JSONObject exchangeStatusData, String devId) {

        String url = "/mps/device/exchangeStatus";
        logger.info("device regist,and deviceId [{}] ",devId);
        // exchangeStatusData is changed in place to carry the device id.
        exchangeStatusData.put("deviceId", devId);
        sendRequestToWebService(exchangeStatusData, devId, url, HttpMethod.POST);
    }

    @Override
    public Map<String, Object> getFtsInfo() {

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("ServerIP", systemConfig.getFtsAddress());
        resultMap.put("ServerPort", systemConfig.getFtsPort());
        return resultMap;
    }

    @Override
    public void sendOldDeviceMaterial(JSONObject deviceMateriaData) {

        String url = "/mps/device/upgradeDeviceMaterial";
        String  deviceId = deviceMateriaData.getString("screenId");
        logger.info("device deviceMaterial,and deviceId [{}] ", deviceId);
        // screenId and keyName are copied under deviceId and keyWord, and the original keys stay
        // in the object.
        deviceMateriaData.put("deviceId",deviceId);
        deviceMateriaData.put("keyWord",deviceMateriaData.getString("keyName"));
        // Only the GUIDESCREEN_MATERIAL_GET command is converted. Each list element is parsed into
        // OldDeviceMaterial, converted to DeviceMaterial, and stored under materialList. The raw
        // list is removed afterwards, so only the converted form is sent. A missing list fails at
        // the stream call.
        if(Command.GUIDESCREEN_MATERIAL_GET.getCommond().equals(deviceMateriaData.getString("keyName"))) {

            List<OldDeviceMaterial> oldDeviceMaterialList = deviceMateriaData.getJSONArray("list").stream()
                    .map(item -> JSONUtil.toBean(JSONUtil.parseObj(item), OldDeviceMaterial.class)).collect(Collectors.toList());
            List<DeviceMaterial> deviceMaterialList = oldDeviceMaterialList.stream().map(material -> material.convertDeviceMaterial()).collect(Collectors.toList());
            deviceMateriaData.put("materialList",JSONUtil.parseArray(deviceMaterialList));
            deviceMateriaData.remove("list");
        }
        // Unlike the other calls, the payload is passed as an already serialized JSON string.
        sendRequestToWebService(deviceMateriaData.toJSONString(),deviceId,url,HttpMethod.POST);
    }
}
