/*
 * Contract for handlers of device TCP packets, plus a fixed table from command id to the Spring
 * bean name that handles that command. The table has 19 entries, so PUBLISH_PLAY_PLAN_INFO (20)
 * and DEVICE_CONFIG (21) have no bean, and looking them up yields null. ImmutableMap rejects
 * duplicate keys when built, so mapping one command id twice fails as soon as the interface is
 * initialized.
 */
package com.talberel.das.service;

import com.google.common.collect.ImmutableMap;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.constant.Command;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

/**
 * 处理设备TCP报文的业务服务
 **/
public interface BusinessHandleService {

    /** 指令及对应的服务bean名 */
    Map<Byte, String> cmdServiceMap = ImmutableMap.<Byte, String>builder()
            .put(Command.HEARD_BEAT.getId(), "heartBeatService")
            .put(Command.SERVICE_CONFIG_DELIVERY.getId(), "getFileService")
            .put(Command.DEVICE_INFO.getId(), "deviceRegistService")
            .put(Command.DEVICE_STATUS.getId(), "deviceStatusService")
            .put(Command.UPGRADE_PROGRESS.getId(), "upgradeProgressService")
            .put(Command.MATERIAL_ADDRESS.getId(), "materialService")
            .put(Command.SYNCHRONIZED_TIME.getId(), "synchronizedTimeService")
            .put(Command.DEVICE_EXT_INFO.getId(), "deviceExtInfoService")
            .put(Command.DEVICE_STATUS_EXCHANGE.getId(), "deviceStatusExchangeService")
            .put(Command.DEVICE_BASE_INFO.getId(), "deviceBaseInfoService")
            .put(Command.REPORT_PUBLISH_PLAY_RESULT.getId(), "playPlanPublishResult")
            .put(Command.REPORT_DELETE_PLAY_RESULT.getId(), "playPlanDeleteResult")
            .put(Command.REPORT_PLAY_MATERIAL_DOWNLOAD.getId(), "playPlanMaterialDownload")
            .put(Command.REPORT_CURRENT_PLAY_PROGRAM.getId(), "reportCurrentPlayProgram")
            .put(Command.GUIDESCREEN_REQUEST_WEATHERINFO.getId(), "guidescreenRequestWeatherInfo")
            .put(Command.GUIDESCREEN_MATERIAL_GET.getId(), "deviceMaterialService")
            .put(Command.GUIDESCREEN_REFRESH_CENTUS.getId(), "materialCensusService")
            .put(Command.GUIDESCREEN_NO_MASTER.getId(), "guidescreenNoMaster")
            .put(Command.GUIDESCREEN_MATERIAL_DELETE.getId(), "guidescreenMaterialDelete")
            .build();

    /**
     * Handles one packet read from a device, with the device's channel context.
     */
    void handle(Packet packet, ChannelHandlerContext ctx);

    /**
     * Overload for a status packet that needs no channel context.
     */
    void handle(DeviceStatusPacket packet);
}
