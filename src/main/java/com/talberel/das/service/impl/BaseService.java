/*
 * Shared base for device services. It posts JSON to the platform web service and parses the reply,
 * and it keeps the device-to-channel mapping in NettyChannelConnectData. It also checks old-device
 * header authentication and writes hand-built HTTP/1.1 messages onto an old device's long
 * connection. Every platform URL is prefixed with the web-service address from the injected
 * SystemConfig.
 */
package com.talberel.das.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.talberel.das.conf.SystemConfig;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.wbs.http.BaseResponse;
import com.talberel.wbs.utils.AuthorizationUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * 服务公共方法: 请求平台, 缓存设备通道, 向旧设备写HTTP报文
 **/
public abstract class BaseService {

    /**
     * getClass() resolves to the concrete subclass, so log lines carry that subclass's name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    protected SystemConfig systemConfig;

    /**
     * 以JSON正文请求平台
     * @return 平台的应答, 请求失败时为null
     */
    protected BaseResponse sendRequestToWebService(Object body, String deviceId, String url, HttpMethod method) {
        // A String is taken as JSON that is already encoded and sent unchanged, since serializing
        // it again would wrap it in quotes. Any other object is serialized by fastjson.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        logger.info("device [{}] request [{}]: {}", deviceId, url, json);
        // Spring's HttpMethod is converted to hutool's Method by name, so both enums need matching
        // constant names. try-with-resources closes the response.
        try (HttpResponse response = HttpUtil.createRequest(Method.valueOf(method.name()), systemConfig.getWebServiceAddress() + url)
                .body(json, "application/json").execute()) {
            String result = response.body();
            logger.info("device [{}] request [{}] response: {}", deviceId, url, result);
            return JSON.parseObject(result, BaseResponse.class);
        } catch (Exception e) {
            // Any failure, whether transport, an unmatched method name or a reply that cannot be
            // parsed, is logged and turned into null, so callers must check for null.
            logger.error("device [{}] request [{}] have one exception", deviceId, url, e);
            return null;
        }
    }

    protected void saveDeviceChannel(String deviceId, ChannelHandlerContext ctx) {
        NettyChannelConnectData.addChannel(deviceId, ctx);
    }

    protected void deleteDeviceChannel(String deviceId) {
        NettyChannelConnectData.removeChannel(deviceId);
    }

    protected String getDeviceIdByChannel(ChannelHandlerContext ctx) {
        return NettyChannelConnectData.getDeviceId(ctx);
    }

    protected ChannelHandlerContext getChannelByDeviceId(String deviceId) {
        return NettyChannelConnectData.getDeviceChannelByDeviceId(deviceId);
    }

    /** 检查旧设备请求头中的鉴权字段 */
    protected boolean authSuccess(String deviceId, Map<String, String> headers) {
        boolean success = AuthorizationUtil.authSuccess(headers::get);
        logger.info("device [{}] auth success: {}", deviceId, success);
        return success;
    }

    /** 向旧设备的长连接写HTTP应答 */
    protected void sendResponse2Client(ChannelHandlerContext ctx, String body, String deviceId) {
        // With no channel there is nothing to write to, so the response is dropped without
        // logging.
        if (null == ctx) {
            return;
        }
        logger.info("send response to device [{}]: {}", deviceId, body);
        writeHttpMessage(ctx, "HTTP/1.1 200 OK\r\n", body);
    }

    /** 向旧设备的长连接写HTTP请求 */
    protected void sendRequest2Device(ChannelHandlerContext ctx, String body, String deviceId, String server, URI uri) {
        logger.info("send request [{}] to device [{}]: {}", uri, deviceId, body);
        // Produces a request line such as POST /a HTTP/1.1, followed by a Host header set to
        // server.
        writeHttpMessage(ctx, "POST " + uri + " HTTP/1.1\r\nHost: " + server + "\r\n", body);
    }

    private void writeHttpMessage(ChannelHandlerContext ctx, String startAndHost, String body) {
        // A null body is sent as an empty body. Content-Length counts UTF-8 bytes rather than
        // characters, so a two-character Chinese body gives 6.
        byte[] content = StrUtil.nullToEmpty(body).getBytes(StandardCharsets.UTF_8);
        // The empty line that ends the headers relies on startAndHost already ending in \r\n,
        // which both callers ensure.
        String head = startAndHost + "Content-Type: application/json\r\nContent-Length: " + content.length + "\r\n\r\n";
        // wrappedBuffer joins head and body without copying, so both go out in a single write.
        ctx.writeAndFlush(Unpooled.wrappedBuffer(head.getBytes(StandardCharsets.UTF_8), content));
    }
}
