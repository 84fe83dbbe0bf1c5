/*
 * Holds a material's id and name in the form sent to the platform.
 */
package com.talberel.das.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 上报平台的素材
 **/
@Data
@AllArgsConstructor
public class DeviceMaterial {

    private String materialId;

    private String materialName;
}
