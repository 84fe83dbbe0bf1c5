/*
 * Exposes two POST endpoints under /deviceConfig that take a JSON configuration body. One serves
 * old devices and one serves new devices. Each passes the body unchanged to the configuration
 * service and returns that service's boolean result as the response.
 */
package com.talberel.das.controller;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.service.DeviceConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 平台下发设备配置
 **/
@RestController
@RequestMapping("/deviceConfig")
public class DeviceConfigController {

    @Autowired
    private DeviceConfigService deviceConfigService;

    @PostMapping("/old")
    public boolean send2OldDevice(@RequestBody JSONObject confData) {
        return deviceConfigService.send2OldDevice(confData);
    }

    @PostMapping("/new")
    public boolean send2NewDevice(@RequestBody JSONObject confData) {
        return deviceConfigService.send2NewDevice(confData);
    }
}
