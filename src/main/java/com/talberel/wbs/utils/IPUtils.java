/*
 * Walks the network interfaces and their addresses in the order the JDK lists them, and returns
 * the first IPv4 address that is not loopback. When several addresses qualify, the result follows
 * that order.
 */
package com.talberel.wbs.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机IP
 **/
public class IPUtils {

    /**
     * 本机的IPv4地址, 没有其他地址时为 127.0.0.1
     */
    public static String getLocalIpAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // 取不到网卡时使用回环地址
        }
        // Reached when no such address exists or when listing the interfaces threw.
        return "127.0.0.1";
    }
}
