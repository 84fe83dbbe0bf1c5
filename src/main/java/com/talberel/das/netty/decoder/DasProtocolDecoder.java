/*
 * Turns each inbound frame of the device protocol into a typed Packet. The frame is 11 header
 * bytes followed by a body: 4 magic bytes, 1 version byte, 1 serializer byte, 1 command byte and a
 * 4-byte body length. The length-field frame decoder of the parent class first cuts one whole
 * frame out of the stream. decode then reads the header, copies out the body and looks up two
 * static tables. The command byte selects the Packet class, and the serializer byte selects the
 * deserializer. When either lookup misses, nothing is emitted for the frame.
 */
package com.talberel.das.netty.decoder;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.talberel.wbs.bean.AdverDeviceRegistPacket;
import com.talberel.wbs.bean.DeviceBaseInfoPacket;
import com.talberel.wbs.bean.DeviceExchangeStatusPacket;
import com.talberel.wbs.bean.DeviceExtInfoPacket;
import com.talberel.wbs.bean.DeviceMaterialPacket;
import com.talberel.wbs.bean.DeviceRequestWeatherInfoPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.DeviceSyncNoPacket;
import com.talberel.wbs.bean.GuideMaterialDeleteResultPacket;
import com.talberel.wbs.bean.HeartBeatPacket;
import com.talberel.wbs.bean.LoginRequestPacket;
import com.talberel.wbs.bean.MaterialCensusPacket;
import com.talberel.wbs.bean.MaterialPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportCurrentPlayProgramPacket;
import com.talberel.wbs.bean.ReportPlayDeleteResultPacket;
import com.talberel.wbs.bean.ReportPlayMaterialDownloadPacket;
import com.talberel.wbs.bean.ReportPlayPublishResultPacket;
import com.talberel.wbs.bean.SynchronizedTimePacket;
import com.talberel.wbs.bean.UpgradeProgressPacket;
import com.talberel.wbs.constant.Command;
import com.talberel.wbs.serializer.JSONSerializer;
import com.talberel.wbs.serializer.Serializer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义协议解码器
 *     * <pre>
     *   * +---------------------------------------------------------------------------------------+
     *   * | 4字节固定魔数字段标识 | 1字节的主版本号 | 1字节的序列算法 | 1字节的指令 | 可变长度字段:正文长度 |
     *   * +---------------------------------------------------------------------------------------+
     *   * </pre>
     *
     * @param  maxFrameLength    最大帧长度
     *
     * @param  lengthFieldOffset 字段（在字节中）开始位置的偏移量
     *
     * @param  lengthFieldLength 长度字段描述其长度，例如1为字节，2为常见的短，3为奇数，4为常见的长。
     *
     * @param  lengthAdjustment  指定'长度'字段值后要跳过的字节数。默认为0。
     *
     * @param  initialBytesToStrip 跳过读取的最初initialBytesToStrip字节。该值为0，例如，如果数据包前有4个字节的长度,可以使用它跳过长度字段,并且只读取消息的剩余部分。
     *
     * @param  failFast 是否快速失败
 */
public class DasProtocolDecoder extends LengthFieldBasedFrameDecoder {

    /**
     * Only used for the info messages in decode.
     */
    private Log log = LogFactory.get(DasProtocolDecoder.class);

    /** 报文头长度
     * 4字节魔数字段标识
     * 1字节主版本号
     * 1字节序列算法
     * 1字节指令
     * 4字节正文长度
     * 4+1+1+1+4=11字节
     */
    private static final int HEADER_SIZE = 11;

    /**指令及对应的解码实体*/
    private static final Map<Byte, Class<? extends Packet>> packetTypeMap;

    /**序列化方式*/
    private static final Map<Byte, Serializer> serializerMap;

    static {

        // Maps each command id byte to the class its body is deserialized into. Because this is a
        // HashMap, two Command entries with the same id would leave only the class of the later
        // put.
        packetTypeMap = new HashMap<>();

        // 服务配置下发
        packetTypeMap.put(Command.SERVICE_CONFIG_DELIVERY.getId(), LoginRequestPacket.class);
        // 设备状态通知
        packetTypeMap.put(Command.DEVICE_STATUS.getId(), DeviceStatusPacket.class);
        // 广告机注册
        packetTypeMap.put(Command.DEVICE_INFO.getId(), AdverDeviceRegistPacket.class);
        // 设备升级进度通知
        packetTypeMap.put(Command.UPGRADE_PROGRESS.getId(), UpgradeProgressPacket.class);
        // 设备投播接口上报
        packetTypeMap.put(Command.MATERIAL_ADDRESS.getId(), MaterialPacket.class);
        // 校准时间
        packetTypeMap.put(Command.SYNCHRONIZED_TIME.getId(), SynchronizedTimePacket.class);
        // 心跳
        packetTypeMap.put(Command.HEARD_BEAT.getId(), HeartBeatPacket.class);
        // 设备扩展信息
        packetTypeMap.put(Command.DEVICE_EXT_INFO.getId(), DeviceExtInfoPacket.class);
        // 设备交换状态信息
        packetTypeMap.put(Command.DEVICE_STATUS_EXCHANGE.getId(), DeviceExchangeStatusPacket.class);
        // 设备基础信息上报
        packetTypeMap.put(Command.DEVICE_BASE_INFO.getId(), DeviceBaseInfoPacket.class);

        /** 双屏定制接口**/
        packetTypeMap.put(Command.REPORT_PUBLISH_PLAY_RESULT.getId(), ReportPlayPublishResultPacket.class);
        packetTypeMap.put(Command.REPORT_DELETE_PLAY_RESULT.getId(), ReportPlayDeleteResultPacket.class);
        packetTypeMap.put(Command.REPORT_PLAY_MATERIAL_DOWNLOAD.getId(), ReportPlayMaterialDownloadPacket.class);
        packetTypeMap.put(Command.REPORT_CURRENT_PLAY_PROGRAM.getId(), ReportCurrentPlayProgramPacket.class);

        /**
         * 挂屏请求天气信息
         */
        packetTypeMap.put(Command.GUIDESCREEN_REQUEST_WEATHERINFO.getId(), DeviceRequestWeatherInfoPacket.class);

        /** 设备获取注册素材**/
        packetTypeMap.put(Command.GUIDESCREEN_MATERIAL_GET.getId(), DeviceMaterialPacket.class);
        /** 素材播放次数上报 **/
        packetTypeMap.put(Command.GUIDESCREEN_REFRESH_CENTUS.getId(), MaterialCensusPacket.class);
        /**设备同步1号机 ***/
        packetTypeMap.put(Command.GUIDESCREEN_NO_MASTER.getId(), DeviceSyncNoPacket.class);
        /** 挂屏素材删除结果上报 **/
        packetTypeMap.put(Command.GUIDESCREEN_MATERIAL_DELETE.getId(), GuideMaterialDeleteResultPacket.class);

        // Holds a single entry, keyed by the algorithm byte that JSONSerializer reports. A frame
        // carrying any other serializer byte gets a null lookup, so decode returns null for it.
        serializerMap = new HashMap<>();

        Serializer serializer = new JSONSerializer();
        serializerMap.put(serializer.getSerializerAlogrithm(), serializer);
    }

    /**
     * The arguments go straight to LengthFieldBasedFrameDecoder. For the header above, the length
     * field sits at offset 7 and is 4 bytes long.
     */
    public DasProtocolDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                              int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
    }

    @Override
    protected Packet decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if(in == null){
            log.info("接收数据包接收为空");
            return null;
        }
        // 由父类按正文长度字段切出完整的一帧(超过最大帧长度的丢弃), 不足一帧时等待后续数据
        in = (ByteBuf) super.decode(ctx, in);
        // Null means the bytes seen so far do not yet make up a full frame. Netty calls decode
        // again once more data arrives.
        if (in == null) {
            return null;
        }
        // A frame shorter than the fixed header cannot hold a command or a length. The exception
        // is handed to Netty's decoder error handling.
        if (in.readableBytes() < HEADER_SIZE) {
            throw new Exception("接收数据包长度不足");
        }
        // The mark lets the length check below put the reader back at the start of the frame.
        in.markReaderIndex();
        // Skips the 4 magic bytes and then the version byte, which decode does not inspect.
        in.skipBytes(4);
        in.skipBytes(1);

        byte serializeAlgorithm = in.readByte();
        byte command = in.readByte();
        int length = in.readInt();
        // Example: a 31-byte frame whose length field reads 20 leaves 31 - 11 = 20 readable bytes
        // here, so the body is complete.
        int dataLength = in.readableBytes();
        log.info("接收数据包指令编号：{}，实际长度：{}，可读长度：{}", command, length, dataLength);
        if (dataLength < length) {
            log.info("接收数据包总长度与可读数据包长度不一致");
            in.resetReaderIndex();
            return null;
        }

        // Only the declared length is copied, so any trailing bytes in the frame are ignored.
        byte[] bytes = new byte[length];
        in.readBytes(bytes);
        // The frame returned by super.decode is released once its body is copied into the array.
        in.release();

        Class<? extends Packet> requestType = getRequestType(command);
        Serializer serializer = getSerializer(serializeAlgorithm);

        // An unknown command or serializer byte yields null, so no message goes down the pipeline
        // for that frame.
        if (requestType != null && serializer != null) {
            return serializer.deserialize(requestType, bytes);
        }

        return null;
    }

    private Serializer getSerializer(byte serializeAlgorithm) {

        return serializerMap.get(serializeAlgorithm);
    }

    private Class<? extends Packet> getRequestType(byte command) {

        return packetTypeMap.get(command);
    }
}
