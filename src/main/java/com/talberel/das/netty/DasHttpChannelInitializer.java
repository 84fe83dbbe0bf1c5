/*
 * Builds the pipeline for each accepted HTTP connection: a 30-second read-idle detector, an
 * aggregator that joins message parts up to 65536 bytes, debug logging, chunked-write support and
 * HttpMessageHandler last.
 */
package com.talberel.das.netty;

import com.talberel.das.netty.handler.HttpMessageHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * 生成连接通道的管道
 *
 **/
@Component
public class DasHttpChannelInitializer extends ChannelInitializer<SocketChannel> {


    @Override
    protected void initChannel(SocketChannel ch)  {
        ChannelPipeline p = ch.pipeline();
        //读空闲检测
        p.addLast("idleStateHandler", new IdleStateHandler(30L, 0L, 0L, TimeUnit.SECONDS));
        // 聚合HTTP消息
        p.addLast("aggregator", new HttpObjectAggregator(65536));
        // Sits after the aggregator, so it logs the aggregated messages rather than the individual
        // parts.
        p.addLast("loggingHandler", new LoggingHandler(LogLevel.DEBUG));
        p.addLast("http-chunked", new ChunkedWriteHandler());
        // Last in the chain, so it receives only what the aggregator emits.
        p.addLast("httpMessageHandler", new HttpMessageHandler());
    }
}
