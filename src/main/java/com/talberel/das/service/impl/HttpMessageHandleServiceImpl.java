/*
 * Handles HTTP traffic from older devices. Requests are accepted only on the heartbeat and setup
 * paths. The device id is taken from the last path segment and checked against the request
 * headers; on success a body-less response is sent and the channel is cached under that id. Any
 * failure closes the connection. Responses from devices are parsed as JSON and routed by their
 * keyName field to the old-device service.
 */
package com.talberel.das.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.netty.util.RequestMsg;
import com.talberel.das.netty.util.ResponseMsg;
import com.talberel.das.service.HttpMessageHandleService;
import com.talberel.das.service.OldDeviceService;
import com.talberel.wbs.constant.Command;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HttpMessageHandleServiceImpl extends BaseService implements HttpMessageHandleService {

    private static final String HEART_BEAT_URI_PREFIX = "/device/heartbeat";
    private static final String LOGIN_URI_PREFIX = "/device/setup";

    @Autowired
    private OldDeviceService oldDeviceService;


    @Override
    public void handleHttpMessage(ChannelHandlerContext ctx, String req) {
    }

    /**
     *  处理http requesst 内容
     * @param  ctx   通道上下文
     * @param  request  request请求信息类
     */
    @Override
    public void handleHttpRequest(ChannelHandlerContext ctx, RequestMsg request) {
        //handle logic by uri
        String uri = request.getUri();
        logger.info("begin handle Url: [{}]", uri);
        // Prefix matching ignores case, so /DEVICE/heartbeat/D01 passes; any other path closes the
        // channel without a reply.
        if (!StrUtil.startWithIgnoreCase(uri, HEART_BEAT_URI_PREFIX) && !StrUtil.startWithIgnoreCase(uri, LOGIN_URI_PREFIX)) {
            logger.error(" illegal request uri : [{}] ", uri);
            ctx.close();
        } else {
            String deviceId = getDeviceIdFromUri(uri);
            if(StrUtil.isNotEmpty(deviceId)){
                // The check uses this id and the request headers. On success the reply is sent
                // before the channel is cached; on failure the channel is closed with nothing
                // cached.
                if(authSuccess(deviceId,request.getHeaders())){
                    //send response without body to device
                    sendResponse2Client(ctx,null,deviceId);
                    //cache device and channel
                    saveDeviceChannel(deviceId,ctx);
                }else{
                    logger.error(" illegal request uri : [{}], auth failed ", uri);
                    ctx.close();
                }
            }else{
                logger.error(" illegal request uri : [{}], deviceId is null ", uri);
                ctx.close();
            }
        }
    }

    @Override
    public void handleHttpResponse(ChannelHandlerContext ctx, ResponseMsg response) {

        String content = response.getContent();
        logger.info("handle response content: [{}]", content);
        // Blank content is ignored. A non-blank body that is not a JSON object makes parseObject
        // throw out of this method.
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = JSONObject.parseObject(content);
            String commnd = jsonObject.getString("keyName");
            // Material get and material delete results share one handler. A keyName that matches
            // neither of these nor the play-plan command is dropped without a log.
            if (Command.GUIDESCREEN_MATERIAL_GET.getCommond().equals(commnd) || Command.GUIDESCREEN_MATERIAL_DELETE.getCommond().equals(commnd)) {
                oldDeviceService.sendOldDeviceMaterial(jsonObject);
            } else if (Command.PUBLISH_PLAY_PLAN_INFO.getCommond().equals(commnd)) {
                oldDeviceService.sendOldDevicePublishPlanReport(jsonObject);
            }
        }
    }

    /**
     *  get device id from uri
     * @param  uri   uri
     * @return deviceId
     */
    private String getDeviceIdFromUri(String  uri){
        try{
            // For /device/setup/D01 this returns D01. A trailing slash yields an empty string,
            // which the caller rejects. A uri with no slash is returned whole, because lastIndexOf
            // gives -1 and substring starts at 0.
            return uri.substring(uri.lastIndexOf("/")+1);
        }catch (Exception e){
            logger.error("getDeviceIdFromUri have one exception",e);
            return null;
        }
    }
}
