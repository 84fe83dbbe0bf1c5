/*
 * Answers each heartbeat on the channel it arrived on, then logs the received packet as JSON,
 * without contacting the web service.
 */
package com.talberel.das.service.impl;

import com.alibaba.fastjson.JSON;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.HeartBeatPacket;
import com.talberel.wbs.bean.Packet;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.stereotype.Service;

@Service("heartBeatService")
public class HeartBeatServiceImpl extends BaseService implements BusinessHandleService {

    @Override
    public void handle(Packet packet, ChannelHandlerContext ctx) {
        HeartBeatPacket receivePck = (HeartBeatPacket) packet;
        // A fresh packet is sent instead of echoing the received one. Only its created field is
        // set, to the current epoch time in milliseconds as a string; other fields keep their
        // defaults.
        HeartBeatPacket hbp = new HeartBeatPacket();
        hbp.setCreated(String.valueOf(System.currentTimeMillis()));
        ctx.writeAndFlush(hbp);
        logger.info("receive heartBeat mssage:{}", JSON.toJSONString(receivePck));
    }

    @Override
    public void handle(DeviceStatusPacket packet) {

    }
}
