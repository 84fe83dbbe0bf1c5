/*
 * Reassembles HTTP-style text messages that can arrive split across several reads. The pieces are
 * buffered in a map keyed by the name of the current thread. After each read, the buffered text is
 * split into messages. Only the last message is checked against its Content-Length header. When it
 * is judged complete, every message is passed to HttpMessageHandleService as a request or a
 * response. The ok flag tells channelReadComplete whether a full message was handled. Reader-idle
 * events and channel closure both mark the device offline and remove its channel record.
 */
package com.talberel.das.netty.handler;

import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.das.netty.util.MessageParseUtil;
import com.talberel.das.netty.util.RequestMsg;
import com.talberel.das.netty.util.ResponseMsg;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.das.service.HttpMessageHandleService;
import com.talberel.das.utils.SpringTool;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.google.common.collect.Maps;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpMessageHandler extends ChannelInboundHandlerAdapter {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    //心跳空闲次数
    private int idle_count = 0;

    /**
     * Set to true after a complete message is dispatched, and reset to false in
     * channelReadComplete. The flag lasts for one read cycle.
     */
    private boolean ok = false;

    private ChannelPromise channelPromise;

    public ResponseMsg getResponseMsg() {
        return responseMsg;
    }

    private ResponseMsg responseMsg;

    public ChannelPromise getChannelPromise() {
        return channelPromise;
    }

    public void setChannelPromise(ChannelPromise channelPromise) {
        this.channelPromise = channelPromise;
    }

    /**
     * Holds the text received so far, keyed by thread name. An entry is removed only once its data
     * is judged complete.
     */
    private Map<String, String> dataMap = Maps.newConcurrentMap();

    /*
    * 收到消息后触发的方法, 按线程名拼接分段到达的报文
    * */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf buf = (ByteBuf) msg;
        byte[] req = new byte[buf.readableBytes()];
        buf.readBytes(req);
        String body = new String(req, "utf-8");
        logger.info("receive http message: {}", body);

        String threadName = Thread.currentThread().getName();
        // Appends the new text to any partial text from earlier reads on the same thread.
        if(dataMap.containsKey(threadName)){
            dataMap.put(threadName, dataMap.get(threadName).concat(body));
        }else{
            dataMap.put(threadName, body);
        }

        String threadData = dataMap.get(threadName);
        // 一次读取可能含多个报文, 按最后一个判断是否接收完整
        List<String> messages = MessageParseUtil.split(threadData);
        String lastMessage = messages.get(messages.size() - 1);

        // The body is taken to be the text after the last CRLF of the last message.
        String[] bodyArray = lastMessage.split("\r\n");
        String dataBody = bodyArray[bodyArray.length - 1];
        logger.info("receive dataBody length: {}, content: {}" , dataBody.length(), dataBody);

        // The group covers "Content-Length: N" up to the line end. Splitting on ":" and trimming
        // then gives N.
        String contentLengthRegex = "Content\\-Length\\: (.?)+";
        Pattern pattern = Pattern.compile(contentLengthRegex);
        Matcher matcher = pattern.matcher(lastMessage);
        if(matcher.find()){
            String contentLengthStr = matcher.group();
            String[] conLengthArray = contentLengthStr.split(":");
            // A last segment that does not begin with "{" is not counted as a body, so its byte
            // length is taken as 0.
            if(!dataBody.startsWith("{")){
                dataBody = "";
            }
            int contentLength = Integer.valueOf(conLengthArray[1].trim());
            int dataLength = dataBody.getBytes("utf-8").length;
            logger.info("receive contentLength: {}", contentLength);

            // 报文体长度与Content-Length偏差超过2%时视为未接收完整, 等待后续数据
            if((contentLength != dataLength)){
                if(contentLength > 0){
                    double percent = (Math.abs(contentLength - dataLength) / Double.valueOf(contentLength)) * 100;
                    if(percent > 2){
                        buf.release();
                        return;
                    }
                }else{
                    buf.release();
                    return;
                }
            }
        }

        logger.info("receive http complete message: {}", threadData);
        // The buffer is cleared so that the next message on this thread starts from empty.
        dataMap.remove(threadName);

        //收到客户端请求,心跳空闲次数清0
        if(idle_count > 0){
            idle_count = 0;
        }

        //默认的http报文处理
        HttpMessageHandleService httpMessageHandleService = SpringTool.getBean(HttpMessageHandleService.class);
        // Every message split from the buffer is dispatched, including any earlier ones.
        for (String message : messages) {
            if(MessageParseUtil.isRequestMsg(message)){
                RequestMsg request = MessageParseUtil.parseRequestMsg(message);
                httpMessageHandleService.handleHttpRequest(ctx,request);
            }else{
                ResponseMsg response = MessageParseUtil.parseResponseMsg(message);
                httpMessageHandleService.handleHttpResponse(ctx,response);
            }
        }

        // Passes the original buffer on to the next inbound handler.
        super.channelRead(ctx, msg);

        ok = true;
    }

    /*
     * 方法支持对3类事件的检测：
     * 读操作空闲：表示channel一定时间内未发生读操作。
     * 写空闲：表示channel一定时间内未发生写操作。
     * 读或写空闲：表示读写都未发生
     * 取决于IdleStateEvent事件构造时的第一个参数
     * */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object obj) throws Exception {
        if (obj instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) obj;
            if (IdleState.READER_IDLE.equals(event.state())) {
                // The handler closes the channel on the fourth consecutive reader-idle event, when
                // the count is 3, after marking the device offline.
                if (idle_count > 2) {
                    logger.info("超过3次没有收到客户端心跳或者其他消息，关闭该channel");
                    removeDevice(ctx);
                    ctx.channel().close();
                }
                logger.info("已等待30秒还没收到客户端发来的心跳消息,idle_count:" + idle_count);
                ++idle_count;
            }
        } else {
            super.userEventTriggered(ctx, obj);
        }
    }

    /*
     * 客户端断开链接
     * */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        removeDevice(ctx);
        ctx.close();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        logger.info("remote address :[{}] Active ", ctx.channel().remoteAddress());
        super.channelActive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        cause.printStackTrace();
        ctx.fireExceptionCaught(cause);

    }

    /*
     * 数据读取完毕
     * */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        ctx.flush();
        // If no complete message was handled during this read cycle, ctx.read() asks the channel
        // for more data. This lets the rest of a split message arrive.
        if (!ok) {
            ctx.read();
        }
        ok = false;
    }

    /**
     * Sends status "0" with the device id found for this channel to deviceStatusService, if that
     * bean exists. The channel's entry is then dropped from NettyChannelConnectData.
     */
    private void removeDevice(ChannelHandlerContext ctx){
        BusinessHandleService businessHandleService = (BusinessHandleService) SpringTool.getBean("deviceStatusService");
        if(businessHandleService != null){
            DeviceStatusPacket packet = new DeviceStatusPacket();
            packet.setDeviceStatus("0");
            String deviceId = NettyChannelConnectData.getDeviceId(ctx);
            packet.setDeviceId(deviceId);
            businessHandleService.handle(packet);
        }
        NettyChannelConnectData.removeChannel(ctx);
    }

}
