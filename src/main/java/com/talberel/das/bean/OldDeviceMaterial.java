/*
 * Holds a material as an old device reports it and converts it to the platform's id-and-name form.
 */
package com.talberel.das.bean;

import lombok.Data;

/**
 * 旧设备上报的素材
 **/
@Data
public class OldDeviceMaterial {

    private String id;

    private String name;

    public DeviceMaterial convertDeviceMaterial() {
        return new DeviceMaterial(id, name);
    }
}
