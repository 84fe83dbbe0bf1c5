/*
 * REST entry points under /oldDevice for old devices. Three GET endpoints return information maps
 * from the old-device service. The POST endpoints forward registration, weather queries, device
 * info, screen status and exchange status to the same service. Each handler only delegates; the
 * weather endpoint is the only POST that returns data.
 */
package com.talberel.das.controller;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.service.OldDeviceService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 旧设备的REST接口
 **/
@RestController
@RequestMapping("/oldDevice")
public class OldDeviceController {

    @Autowired
    private OldDeviceService oldDeviceService;

    @GetMapping("/dasInfo")
    public Map<String, Object> getDasInfo() {
        return oldDeviceService.getDasInfo();
    }

    @GetMapping("/sgsInfo")
    public Map<String, Object> getSGSInfo() {
        return oldDeviceService.getSGSInfo();
    }

    @GetMapping("/ftsInfo")
    public Map<String, Object> getFtsInfo() {
        return oldDeviceService.getFtsInfo();
    }

    @PostMapping("/regist")
    public void regist(@RequestBody JSONObject registData, HttpServletRequest request) {
        // Registration and weather hand the service the whole servlet request alongside the JSON
        // body, not just the body.
        oldDeviceService.sendRequestToCirs(registData, request);
    }

    @PostMapping("/weather")
    public List<Object> weather(@RequestBody JSONObject queryParameter, HttpServletRequest request) {
        return oldDeviceService.sendWeatherRequestToCirs(queryParameter, request);
    }

    /**
     * The report arrives as JSON. The device it belongs to comes from the URL path rather than
     * from the body, and the same holds for the two status endpoints below.
     */
    @PostMapping("/deviceInfo/{deviceId}")
    public void deviceInfo(@RequestBody JSONObject deviceInfoData, @PathVariable String deviceId) {
        oldDeviceService.sendDeviceInfo2Cirs(deviceInfoData, deviceId);
    }

    @PostMapping("/screenStatus/{deviceId}")
    public void screenStatus(@RequestBody JSONObject screenStatusData, @PathVariable String deviceId) {
        oldDeviceService.sendDeviceStatus2Cirs(screenStatusData, deviceId);
    }

    @PostMapping("/exchangeStatus/{deviceId}")
    public void exchangeStatus(@RequestBody JSONObject exchangeStatusData, @PathVariable String deviceId) {
        oldDeviceService.sendDeviceExchangeStatus2Cirs(exchangeStatusData, deviceId);
    }
}
