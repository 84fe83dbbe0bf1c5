/*
 * Handles decoded Packets for a device connection. Every packet carries its own credentials and is
 * authenticated separately; a failure closes the channel. An authenticated packet whose command
 * has a service name in BusinessHandleService.cmdServiceMap is handed to the thread pool. There
 * the Spring bean with that name handles it along with the channel context. Reader-idle events
 * count silent periods and close the channel after too many. Closing the channel reports the
 * device status "0" through deviceStatusService.
 */
package com.talberel.das.netty.handler;

import com.alibaba.fastjson.JSON;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.das.service.BusinessHandleService;
import com.talberel.das.utils.SpringTool;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.LoginRequestPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.constant.Command;
import com.talberel.wbs.thread.ThreadPoolManager;
import com.talberel.wbs.utils.AuthorizationUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessMessageHandler extends SimpleChannelInboundHandler<Packet> {

    /**
     * One counter per handler instance. Any authenticated packet resets it to 0, and each
     * reader-idle event increases it by 1.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    //心跳空闲次数
    private int idle_count = 0;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet packet) throws Exception {
        try{
            // Heartbeats are not logged, so routine keep-alives stay out of the log.
            if(!Command.HEARD_BEAT.getId().equals(packet.getCommand())) {
                logger.info("接收设备报文：{}", JSON.toJSONString(packet));
            }
            if (authSuccess(packet)) {
                //认证成功
                logger.info("login success");
                //收到客户端请求,心跳空闲次数清0
                if (idle_count > 0) {
                    idle_count = 0;
                }

                // 服务处理
                String serviceName = BusinessHandleService.cmdServiceMap.get(packet.getCommand());
                // A command without a mapped service name is authenticated but otherwise not acted
                // on.
                if(StringUtils.isNotBlank(serviceName)) {
                    //根据beanName从IOC容器取bean
                    //异步请求处理
                    String threadName = String.join("-", "handler-service", packet.getUserName());
                    // The bean is fetched and run on a pool thread, so the event loop does not
                    // wait on business handling. The thread name is "handler-service-" followed by
                    // the packet's user name.
                    ThreadPoolManager.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            BusinessHandleService businessHandleService = (BusinessHandleService)SpringTool.getBean(serviceName);
                            if(businessHandleService != null){
                                logger.info("handle business for serviceName: {}", serviceName);
                                businessHandleService.handle(packet, ctx);
                            }
                        }
                    }, threadName);
                }
            } else {
                //验证失败
                logger.info("auth failed,and packet:" + packet);
                // Closing the channel also triggers channelInactive, which reports the device as
                // offline.
                ctx.close();
            }
        }catch (Exception e){
            logger.error("接收设备消息处理异常", e);
        }finally {
            ReferenceCountUtil.release(packet);
        }
    }

    /**
     * Copies the four credential fields from the incoming packet into a LoginRequestPacket.
     * AuthorizationUtil checks credentials in that form.
     */
    private boolean authSuccess(Packet packet) {

        LoginRequestPacket loginPacket = new LoginRequestPacket();
        loginPacket.setCreated(packet.getCreated());
        loginPacket.setNonce(packet.getNonce());
        loginPacket.setPasswordDigest(packet.getPasswordDigest());
        loginPacket.setUserName(packet.getUserName());

        return AuthorizationUtil.authSuccess(loginPacket);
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
        logger.info("检测心跳消息，设备序列号:[{}]", NettyChannelConnectData.getDeviceId(ctx));
        if (obj instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) obj;
            if (IdleState.READER_IDLE.equals(event.state())) {
                // Trace of the counter: the first three reader-idle events raise idle_count from 0
                // to 3, and the fourth event finds it above 2 and closes the channel. The counter
                // is still incremented after the close.
                if (idle_count > 2) {
                    logger.info("超过3次无客户端请求，关闭该channel");
                    ctx.channel().close();
                }
                logger.info("已等待10秒还没收到客户端发来的心跳消息,idle_count:" + idle_count);
                ++idle_count;
            }
        } else {
            // Events other than idle events go on to the next handler.
            super.userEventTriggered(ctx, obj);
        }
    }

    /*
     * 客户端断开链接
     * */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The bean is looked up by the fixed name "deviceStatusService", and status "0" is sent
        // with the channel context so the service can identify the device.
        BusinessHandleService businessHandleService = (BusinessHandleService) SpringTool.getBean("deviceStatusService");
        if(businessHandleService != null){
            DeviceStatusPacket packet = new DeviceStatusPacket();
            packet.setDeviceStatus("0");
            businessHandleService.handle(packet, ctx);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx ) throws Exception {
        super.channelActive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        ctx.fireExceptionCaught(cause);
    }
}
