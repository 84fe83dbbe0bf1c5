/*
 * Routes a keyword string to the matching BuildDeviceKeyWordService implementation registered as a
 * Spring bean.
 */
package com.talberel.das.utils;

import com.talberel.das.service.BuildDeviceKeyWordService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BuildUploadDataFactory {

    private final Map<String, BuildDeviceKeyWordService> serviceMap = new ConcurrentHashMap<>();

    // Spring injects every BuildDeviceKeyWordService bean keyed by its bean name
    @Autowired
    public void serviceInterface(Map<String, BuildDeviceKeyWordService> map) {
        // Clearing first makes a repeated injection replace the earlier services rather than merge
        // with them.
        serviceMap.clear();
        map.forEach(serviceMap::put);
    }

    public BuildDeviceKeyWordService getByKeyWord(String keyWord) {
        // A keyword with no matching bean name, including one that differs only in case, yields
        // null.
        return serviceMap.get(keyWord);
    }
}
