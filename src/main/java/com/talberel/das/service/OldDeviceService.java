/*
 * Contract behind the old-device REST controller and long-connection reports. Three getters return
 * information maps. The send methods forward registration, weather queries, device info, screen
 * status, exchange status, publish-plan reports and materials. Only the weather call returns data.
 */
package com.talberel.das.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 旧设备的REST接口与长连接上报
 **/
public interface OldDeviceService {

    Map<String, Object> getDasInfo();

    Map<String, Object> getSGSInfo();

    Map<String, Object> getFtsInfo();

    void sendRequestToCirs(JSONObject registData, HttpServletRequest request);

    List<Object> sendWeatherRequestToCirs(JSONObject queryParameter, HttpServletRequest request);

    void sendDeviceInfo2Cirs(JSONObject deviceInfoData, String deviceId);

    void sendDeviceStatus2Cirs(JSONObject screenStatusData, String devId);

    void sendDeviceExchangeStatus2Cirs(JSONObject exchangeStatusData, String devId);

    void sendOldDevicePublishPlanReport(JSONObject planData);

    void sendOldDeviceMaterial(JSONObject deviceMateriaData);
}
