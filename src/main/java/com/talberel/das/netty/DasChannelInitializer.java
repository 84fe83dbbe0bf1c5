/*
 * Builds the pipeline for each accepted TCP socket: an optional TLS layer, an 11-second read-idle
 * detector, the length-field frame decoder, the encoder and the business handler. They are added
 * in that order, so inbound bytes are decrypted before they are framed and framed before business
 * code sees them. When SSL is enabled, the key store is reloaded from the classpath for every new
 * channel, using a password decrypted from SystemConfig. If that load fails, the pipeline is left
 * empty.
 */
package com.talberel.das.netty;

import com.talberel.das.conf.SystemConfig;
import com.talberel.das.netty.decoder.DasProtocolDecoder;
import com.talberel.das.netty.encoder.DasProtocolEncoder;
import com.talberel.das.netty.handler.BusinessMessageHandler;
import com.talberel.wbs.utils.EncryptionUtil;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 生成连接通道的管道
 *
 **/
@Component
public class DasChannelInitializer extends ChannelInitializer<SocketChannel> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Framing parameters handed to DasProtocolDecoder: frames of at most 1048576 bytes (1 MiB),
     * with a 4-byte length field starting at byte 7. There is no length adjustment and no stripped
     * bytes, so the header stays in each decoded frame.
     */
    private static final int MAX_FRAME_LENGTH = 1048576;
    private static final int LENGTH_FIELD_LENGTH = 4;
    private static final int LENGTH_FIELD_OFFSET = 7;
    private static final int LENGTH_ADJUSTMENT = 0;
    private static final int INITIAL_BYTES_TO_STRIP = 0;

    @Autowired
    private SystemConfig systemConfig;

    /**
     * Creates a server TLS context from the JKS store /wbs.jks. The same decrypted password opens
     * both the store and its keys. Any failure is logged and yields null instead of an exception.
     */
    private SSLContext getSslcontext() {
        InputStream inputStream = null;
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");
            String password = systemConfig.getSSLPassWord();
            // The configured password is stored encrypted and must be decrypted before the key
            // store can be opened.
            password = EncryptionUtil.decrypt(password);
            inputStream = DasChannelInitializer.class.getResourceAsStream("/wbs.jks");
            ks.load(inputStream, password.toCharArray());
            kmf.init(ks, password.toCharArray());
            sslcontext.init(kmf.getKeyManagers(), null, null);
            return sslcontext;
        } catch (Exception e) {
            logger.error("init ssl have one exception", e);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline p = ch.pipeline();
        //是否加密传输
        if (systemConfig.isSslEnable()) {
            SSLContext sslContext = getSslcontext();
            // Returning here adds no handlers at all, so an SSL failure leaves the channel with an
            // empty pipeline rather than falling back to plain TCP.
            if (null == sslContext) {
                return;
            }
            SSLEngine sslEngine = sslContext.createSSLEngine();
            // Use server mode

            sslEngine.setUseClientMode(false);
            // Set whether require client authentication

            sslEngine.setNeedClientAuth(false);
            // Added first in the pipeline, so every later handler reads and writes plaintext.
            p.addLast("ssl", new SslHandler(sslEngine));
        }
        //读空闲检测
        p.addLast("idleStateHandler", new IdleStateHandler(11L, 0L, 0L, TimeUnit.SECONDS));
        //添加基本的处理器(处理粘包和编码)
        p.addLast(new DasProtocolDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, INITIAL_BYTES_TO_STRIP, false));
        // The encoder handles outbound writes, so its place after the decoder does not change the
        // inbound order.
        p.addLast(new DasProtocolEncoder());


        //添加自己的业务处理器
        p.addLast(new BusinessMessageHandler());

    }
}
