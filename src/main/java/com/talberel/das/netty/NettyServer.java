/*
 * Runs the device TCP server along the same path as the HTTP server. run() calls start(), which
 * builds boss and worker groups, binds DasChannelInitializer to the configured TCP port, and
 * blocks until the listening channel closes. Keepalive is set on accepted sockets, and the
 * listening channel itself is logged at debug level. shutDown() closes the channel from another
 * thread so that start() can return, and then releases both groups.
 */
package com.talberel.das.netty;

import com.talberel.das.conf.SystemConfig;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NettyServer implements Runnable{

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private DasChannelInitializer dasChannelInitializer;


    @Autowired
    private SystemConfig systemConfig;


    /**
     * Created in start() and used by shutDown(); calling shutDown() first would find them null.
     */
    private EventLoopGroup boss ;
    private EventLoopGroup work ;
    private Channel channel;

    public ChannelFuture start()  {
        ServerBootstrap bootstrap = new ServerBootstrap();
        boss = new NioEventLoopGroup();
        work = new NioEventLoopGroup();
        ChannelFuture f = null;
        try {
            // handler() applies to the listening channel, whereas childHandler() builds the
            // pipeline of each accepted device connection.
            bootstrap.group(boss, work)
                    .handler(new LoggingHandler(LogLevel.DEBUG))
                    .channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childHandler(dasChannelInitializer);
                // A bind failure is caught below, leaving f null so that run() returns without
                // waiting.
                f = bootstrap.bind(new InetSocketAddress(systemConfig.getTcpServerPort())).sync();
                logger.info("netty server start success,and port:" + systemConfig.getTcpServerPort());
                channel = f.channel();
                // 等待服务端监听端口关闭
                channel.closeFuture().sync();
            } catch (Exception e) {
                logger.error("start tcp server have one exception", e);
            } finally {
                //释放线程池资源
               boss.shutdownGracefully();
               work.shutdownGracefully();
            }
        // Normally reached only after the listening channel has closed and both groups have been
        // told to shut down.
        return f;
    }

    /**
     * 关闭通道并释放线程池
     */
    public void shutDown() {
        logger.info("start shown boss and work");
        if (null != channel) {
            channel.close();
        }
        boss.shutdownGracefully();
        work.shutdownGracefully();
        logger.info("end shown boss and work");
    }

    @Override
    public void run() {
        logger.info("begin to start netty tcp server");
        ChannelFuture future = start();
        if (future != null) {
            // Normally returns at once, since start() has already waited for the close.
            future.channel().closeFuture().syncUninterruptibly();
        }
    }
}
