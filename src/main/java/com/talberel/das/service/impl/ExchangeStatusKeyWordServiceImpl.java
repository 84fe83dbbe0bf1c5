/*
 * Bean named EXCHANGE_STATUS, like the DeviceKeyWord constant. It ignores the data passed in and
 * returns a fixed platform path for exchange-status reports: one path for new-device data and
 * another for old-device data.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BuildDeviceKeyWordService;

import org.springframework.stereotype.Service;

/**
 * 关键字 EXCHANGE_STATUS: 上报交换状态
 **/
@Service("EXCHANGE_STATUS")
public class ExchangeStatusKeyWordServiceImpl implements BuildDeviceKeyWordService {

    @Override
    public String buildDeviceExtInfoData(cn.hutool.json.JSONObject data) {
        return "/mps/device/deviceExchangeStatus";
    }

    @Override
    public String buildOldData(com.alibaba.fastjson.JSONObject data) {
        return "/mps/device/exchangeStatus";
    }
}
