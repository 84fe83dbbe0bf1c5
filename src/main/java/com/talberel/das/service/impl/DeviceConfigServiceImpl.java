/*
 * Pushes configuration to a device over the channel cached for it, in one of two forms. For older
 * devices the JSON is sent as an HTTP request to the device's remote IP at a per-device config
 * path. For newer devices the JSON is converted to a DeviceConfigPacket and written straight to
 * the channel. Both methods look up the channel by the MODULE_CODE field and return false when no
 * channel is found.
 */
package com.talberel.das.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.netty.handler.HttpMessageHandler;
import com.talberel.das.service.DeviceConfigService;
import com.talberel.das.service.OldDeviceService;
import com.talberel.wbs.bean.DeviceConfigPacket;

import io.netty.channel.ChannelHandlerContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceConfigServiceImpl extends BaseService implements DeviceConfigService {
    @Autowired
    private OldDeviceService oldDeviceService;

    /**
     *  配置旧设备参数，通过HTTP请求下发到设备
     * @param  confData               设备配置参数
     * @return 是否下发成功
     */
    @Override
    public boolean send2OldDevice(JSONObject confData) {
        String deviceId=confData.getString("MODULE_CODE");
        ChannelHandlerContext ctx=this.getChannelByDeviceId(deviceId);
        logger.info("the ctx:"+ctx);
        if(ctx!=null){
            // A channel counts as an HTTP device only if its pipeline holds the handler named
            // httpMessageHandler; any other channel falls through to return false.
            HttpMessageHandler handler=(HttpMessageHandler)ctx.pipeline().get("httpMessageHandler");
            if(handler!=null){
                SocketAddress socketAddress = ctx.channel().remoteAddress();
                if(socketAddress!=null){
                    // The cast assumes an IP socket channel; the device's IP string becomes the
                    // server argument of the request.
                    InetAddress interAddress = ((InetSocketAddress)socketAddress).getAddress();
                    if(interAddress!=null){
                        String server = interAddress.getHostAddress();
                        try {
                            // For MODULE_CODE D01 the path is /device/config/D01. An id that is
                            // not valid URI syntax makes the URI constructor throw, which is
                            // caught and returns false.
                            String url = "/device/config/"+deviceId;
                            URI uri =  new URI(url);
                            sendRequest2Device(ctx,confData.toJSONString(),deviceId,server,uri);
                            return  true;
                        }catch (Exception e){
                            logger.error("send2OldDevice have one exception",e);
                            return  false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     *  配置新设备参数，通过设备通道下发配置包
     * @param  confData               设备配置参数
     * @return 是否下发成功
     */
    @Override
    public boolean send2NewDevice(JSONObject confData) {
        DeviceConfigPacket  packet=JSONObject.toJavaObject(confData,DeviceConfigPacket.class);
        String deviceId=confData.getString("MODULE_CODE");
        ChannelHandlerContext channel=this.getChannelByDeviceId(deviceId);
        logger.info("the channel:"+channel);
        if(channel!=null){
            // writeAndFlush is asynchronous in Netty, so true means the packet was queued, not
            // that the device received it.
            channel.writeAndFlush(packet);
            return  true;
        }
        return false;
    }



}
