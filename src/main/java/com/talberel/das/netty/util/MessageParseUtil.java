/*
 * Turns text from an old device's long connection into parsed messages. split cuts the text before
 * each start line and isRequestMsg sorts the pieces. Both parse methods share parse for headers
 * and content, then read their own fields from the start line split on spaces.
 */
package com.talberel.das.netty.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * 解析旧设备长连接上收到的HTTP报文文本
 **/
public class MessageParseUtil {

    /** 报文的起始行: 状态行或请求行 */
    private static final Pattern START_LINE = Pattern.compile("(?=HTTP/1\\.\\d \\d{3} )|(?<![A-Z])(?=[A-Z]+ /\\S* HTTP/1\\.\\d\r\n)");

    /** 把一次读取到的文本按起始行拆分为各个报文 */
    public static List<String> split(String data) {
        // START_LINE matches positions only, so each cut falls before a start line and keeps it. A
        // cut at index 0 adds no empty first piece, and the lookbehind stops "GET /a HTTP/1.1"
        // from also being cut before "ET".
        return Arrays.asList(START_LINE.split(data));
    }

    /** 以请求行开头(而非 HTTP/ 状态行)的报文为请求 */
    public static boolean isRequestMsg(String msg) {
        return !msg.startsWith("HTTP/");
    }

    public static RequestMsg parseRequestMsg(String msg) {
        RequestMsg request = new RequestMsg();
        String[] startLine = parse(msg, request.getHeaders(), request::setContent);
        request.setMethod(startLine[0]);
        request.setUri(startLine.length > 1 ? startLine[1] : null);
        return request;
    }

    public static ResponseMsg parseResponseMsg(String msg) {
        ResponseMsg response = new ResponseMsg();
        String[] startLine = parse(msg, response.getHeaders(), response::setContent);
        // Example: "HTTP/1.1 200 OK" splits into three parts, and the status is "200".
        response.setStatus(startLine.length > 1 ? startLine[1] : null);
        return response;
    }

    /**
     * 解析头部与正文
     * @return 起始行按空格拆分的各部分
     */
    private static String[] parse(String msg, Map<String, String> headers, Consumer<String> content) {
        // Content is everything after the first blank line, not bounded by Content-Length; without
        // a blank line the whole text is head and the content is empty.
        int headEnd = msg.indexOf("\r\n\r\n");
        content.accept(headEnd < 0 ? "" : msg.substring(headEnd + 4));
        String[] lines = (headEnd < 0 ? msg : msg.substring(0, headEnd)).split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return lines[0].split(" ");
    }
}
