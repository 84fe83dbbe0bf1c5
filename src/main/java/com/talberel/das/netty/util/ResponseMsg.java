/*
 * Holds one reply as parseResponseMsg fills it; status is the second space-separated token of the
 * start line.
 */
package com.talberel.das.netty.util;

import java.util.Map;
import java.util.TreeMap;

import lombok.Data;

/**
 * 旧设备发来的HTTP应答
 **/
@Data
public class ResponseMsg {

    private String status;

    /** 应答头, 名称不区分大小写 */
    private Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private String content;
}
