/*
 * Writes each outgoing Packet in the same 11-byte-header layout that DasProtocolDecoder reads. The
 * body is serialized with Serializer.DEFAULT, and that serializer's algorithm byte is written into
 * the header.
 */
package com.talberel.das.netty.encoder;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;
import cn.hutool.log.level.Level;

import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.serializer.Serializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 自定义的编码
 * <pre>
 *   * +-----------------------------------------------------+
 *   * | 4字节的固定魔数标识 | 1字节的主要版本号 | 1字节的序列标识符 | 1字节的指令 | 可变长度字段:正文长度 | 消息体 |
 *   * +-----------------------------------------------------+
 *   * </pre>
 */
public class DasProtocolEncoder extends MessageToByteEncoder<Packet> {

    /**
     * Used only for the log line after each write.
     */
    private Log log = LogFactory.get(DasProtocolEncoder.class);
    /**
     * 魔数标识, Int 类型, 值是8个16进制的数, 4个字节
     * 值是: 0x12345678  1*16^7 + 2*16^6 +3*16^5 +4*16^4 + 5*16^3 +6*16^2 +7*16 + 8
     * 转换为int类型 = 305419896
     */
    private static final int MAGIC_NUMBER = 0x12345678;

    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) throws Exception {
        if (packet == null) {
            throw new Exception("msg is null");
        }
        // The body is serialized first because its length must be written into the header before
        // the body itself.
        byte[] bytes = Serializer.DEFAULT.serialize(packet);
        // 4 字节的魔数
        out.writeInt(MAGIC_NUMBER);
        // 1 字节的版本号
        out.writeByte(packet.getVersion());
        // 1 字节的序列化算法
        out.writeByte(Serializer.DEFAULT.getSerializerAlogrithm());
        // 1 字节的指令
        out.writeByte(packet.getCommand());
        // 从第8个字节开始, 4个字节的长度字段
        out.writeInt(bytes.length);
        // 消息体
        out.writeBytes(bytes);
        // The logged capacity is the buffer's allocated size, which can exceed the 11 + body bytes
        // written. Example: a 20-byte body writes 31 bytes.
        log.log(Level.INFO, "发送数据指令编号：{}，空间容量：{}，实际长度：{}", packet.getCommand(), out.capacity(), bytes.length);
    }
}
