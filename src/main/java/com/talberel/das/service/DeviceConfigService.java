/*
 * Contract for sending platform configuration to old or new devices, each reporting success as a
 * boolean.
 */
package com.talberel.das.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 平台下发设备配置
 **/
public interface DeviceConfigService {

    boolean send2OldDevice(JSONObject confData);

    boolean send2NewDevice(JSONObject confData);
}
