/*
 * A process-wide registry maps device ids to their Netty channel contexts in a static concurrent
 * map. The add and both remove methods are synchronized on the class, so their check-then-change
 * steps do not interleave; lookups read the map directly. The first context stored for an id is
 * kept, so a reconnecting device must be removed before its new context can be stored.
 */
package com.talberel.das.netty.channel;

import cn.hutool.core.map.MapUtil;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 存储连接的设备id以及对应的channel连接
 **/
public class NettyChannelConnectData {
    private static final Logger logger = LoggerFactory.getLogger(NettyChannelConnectData.class);

    private static volatile Map<String, ChannelHandlerContext> DEVICE_CHANNEL_MAP = MapUtil.newConcurrentHashMap();

    /**
     * 添加设备id和对应的通道到缓存中去
     */
    public synchronized static void addChannel(String deviceId, ChannelHandlerContext channel) {
        // A duplicate id is ignored: addChannel("A", c1) followed by addChannel("A", c2) leaves
        // "A" mapped to c1.
        if (DEVICE_CHANNEL_MAP.containsKey(deviceId)) return;
        logger.info("put device :[{}] in cache", deviceId);
        DEVICE_CHANNEL_MAP.put(deviceId, channel);
    }

    /**
     * 根据设备id在缓存中删除设备id和对应的通道
     */
    public synchronized static void removeChannel(String deviceId) {
        // An unknown id returns early, so nothing is logged for it.
        if (!DEVICE_CHANNEL_MAP.containsKey(deviceId)) return;
        logger.info("remove device :[{}] from cache", deviceId);
        DEVICE_CHANNEL_MAP.remove(deviceId);
    }


    /**
     * 根据通道在缓存中删除设备id和对应的通道
     */
    public synchronized static void removeChannel(ChannelHandlerContext channel) {
        if (null == channel) {
            return;
        }
        // Matching ids are gathered first and removed afterwards. A context stored under several
        // ids loses all of them.
        List<String> deviceIdList = new ArrayList<>();
        for (Map.Entry<String, ChannelHandlerContext> entry : DEVICE_CHANNEL_MAP.entrySet()) {
            if (entry.getValue().equals(channel)) {
                String deviceId = entry.getKey();
                logger.info("remove device :[{}] from cache", deviceId);
                deviceIdList.add(deviceId);
            }
        }
        if (CollectionUtils.isNotEmpty(deviceIdList)) {
            for (String deviceId : deviceIdList) {
                DEVICE_CHANNEL_MAP.remove(deviceId);
            }
        }
    }

    /**
     * 根据设备id去查找，设备id对应的通道
     */
    public static ChannelHandlerContext getDeviceChannelByDeviceId(String deviceId) {
        return DEVICE_CHANNEL_MAP.get(deviceId);
    }


    /**
     * 根据设备通道 查找设备id
     *
     */
    public static String getDeviceId(ChannelHandlerContext channel) {
        for (Map.Entry<String, ChannelHandlerContext> entry : DEVICE_CHANNEL_MAP.entrySet()) {
            // Compares by identity and returns the first matching id. It returns null when the
            // context is not registered; with several matching ids, which one is returned depends
            // on map order.
            if (entry.getValue() == channel) {
                return entry.getKey();
            }
        }
        return null;
    }
    /**
     * <p> 获取连接数 </p>
     */
    public static Integer getDeviceCount () {
        // Counts registered device ids, which can differ from the number of distinct channels when
        // one channel is stored under several ids.
        return DEVICE_CHANNEL_MAP.size();
    }
}
