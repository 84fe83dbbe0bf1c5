package com.talberel.das.service;

/**
 * 按设备上报的关键字给出上报平台的地址, bean名为 DeviceKeyWord 的名称
 **/
public interface BuildDeviceKeyWordService {

    /** 新设备基础信息的上报地址 */
    String buildDeviceExtInfoData(cn.hutool.json.JSONObject data);

    /** 旧设备信息的上报地址 */
    String buildOldData(com.alibaba.fastjson.JSONObject data);
}
