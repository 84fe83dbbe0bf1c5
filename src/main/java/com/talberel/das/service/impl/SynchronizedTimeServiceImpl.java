/*
 * Answers a device's time synchronization request on the same channel with the server's current
 * time. The incoming packet's contents are never read, and nothing goes to the web service.
 */
package com.talberel.das.service.impl;

import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.SynchronizedTimePacket;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.stereotype.Service;

@Service("synchronizedTimeService")
public class SynchronizedTimeServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        SynchronizedTimePacket synchronizedTimePacket = new SynchronizedTimePacket();
        // The time is in epoch milliseconds from this server's clock. writeAndFlush returns
        // without waiting for the send.
        synchronizedTimePacket.setTime(System.currentTimeMillis());
        ctx.writeAndFlush(synchronizedTimePacket);
    }

    @Override
    public void handle(DeviceStatusPacket packet) {
        // NOOP
    }
}
