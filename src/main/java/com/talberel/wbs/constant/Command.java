/*
 * Command ids exchanged between devices and DAS. They are numbered 1 to 21 in declaration order
 * and each is stored as a Byte.
 */
package com.talberel.wbs.constant;

import com.google.common.base.CaseFormat;

/**
 * 设备与DAS之间的指令
 **/
public enum Command {

    HEARD_BEAT(1),
    SERVICE_CONFIG_DELIVERY(2),
    DEVICE_INFO(3),
    DEVICE_STATUS(4),
    UPGRADE_PROGRESS(5),
    MATERIAL_ADDRESS(6),
    SYNCHRONIZED_TIME(7),
    DEVICE_EXT_INFO(8),
    DEVICE_STATUS_EXCHANGE(9),
    DEVICE_BASE_INFO(10),
    REPORT_PUBLISH_PLAY_RESULT(11),
    REPORT_DELETE_PLAY_RESULT(12),
    REPORT_PLAY_MATERIAL_DOWNLOAD(13),
    REPORT_CURRENT_PLAY_PROGRAM(14),
    GUIDESCREEN_REQUEST_WEATHERINFO(15),
    GUIDESCREEN_MATERIAL_GET(16),
    GUIDESCREEN_REFRESH_CENTUS(17),
    GUIDESCREEN_NO_MASTER(18),
    GUIDESCREEN_MATERIAL_DELETE(19),
    PUBLISH_PLAY_PLAN_INFO(20),
    DEVICE_CONFIG(21);

    private final Byte id;

    Command(int id) {
        // The cast keeps only the low 8 bits, so ids fit up to 127; a value of 200 would become
        // -56.
        this.id = (byte) id;
    }

    public Byte getId() {
        return id;
    }

    /** 指令名, 如 guidescreenMaterialGet */
    public String getCommond() {
        // Converts the constant name to lower camel case, so REPORT_CURRENT_PLAY_PROGRAM becomes
        // reportCurrentPlayProgram.
        return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, name());
    }
}
