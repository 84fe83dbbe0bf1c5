/*
 * Delivers the file download and upload service addresses as IP and port pairs. It uses command 2,
 * the same id as LoginRequestPacket, so the command byte alone does not tell the two apart.
 */
package com.talberel.wbs.bean;

import com.talberel.wbs.constant.Command;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件下载/上传服务地址
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ServiceAddressPacket extends Packet {

    private String fileDownloadServiceIP;

    private Integer fileDownloadServicePort;

    private String fileUploadServiceIP;

    private Integer fileUploadServicePort;

    @Override
    public Byte getCommand() {
        return Command.SERVICE_CONFIG_DELIVERY.getId();
    }
}
