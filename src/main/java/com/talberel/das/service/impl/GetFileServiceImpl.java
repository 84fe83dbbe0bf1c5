/*
 * Answers a device's request for file service addresses by writing a ServiceAddressPacket back on
 * the same channel. The incoming packet is not read. The download address and port come from the
 * sgs settings in systemConfig, and the upload address and port come from the fts settings. No web
 * service call is made.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ServiceAddressPacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.stereotype.Service;

/**
 * 获取服务地址
 **/
@Service("getFileService")
public class GetFileServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        // A new packet is built on every call, so configuration changes show up in the next reply.
        ServiceAddressPacket serviceAddressPacket = new ServiceAddressPacket();
        serviceAddressPacket.setFileDownloadServiceIP(systemConfig.getSgsAddress());
        serviceAddressPacket.setFileDownloadServicePort(systemConfig.getSgsPort());
        serviceAddressPacket.setFileUploadServiceIP(systemConfig.getFtsAddress());
        serviceAddressPacket.setFileUploadServicePort(systemConfig.getFtsPort());
        ctx.writeAndFlush(serviceAddressPacket);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
