/*
 * Contract for messages on old devices' HTTP long connections. A message arrives either as a raw
 * string or already parsed as a request or a response, each together with its channel context.
 */
package com.talberel.das.service;

import com.talberel.das.netty.util.RequestMsg;
import com.talberel.das.netty.util.ResponseMsg;

import io.netty.channel.ChannelHandlerContext;

/**
 * 处理旧设备HTTP长连接上的报文
 **/
public interface HttpMessageHandleService {

    void handleHttpMessage(ChannelHandlerContext ctx, String req);

    void handleHttpRequest(ChannelHandlerContext ctx, RequestMsg request);

    void handleHttpResponse(ChannelHandlerContext ctx, ResponseMsg response);
}
