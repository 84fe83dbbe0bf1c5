/*
 * Device types with integer ids: new advertising device is 1, old advertising device is 2.
 */
package com.talberel.wbs.constant;

/**
 * 设备类型
 **/
public enum DeviceTypeEnum {

    AdverNewDevice(1),
    AdverOldDevice(2);

    private final Integer id;

    DeviceTypeEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
