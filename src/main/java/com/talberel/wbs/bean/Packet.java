/*
 * Base for every device packet. It holds a protocol version that defaults to 1, the four
 * authentication fields, and an abstract command id that each subtype fixes to a constant.
 */
package com.talberel.wbs.bean;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 设备与DAS之间传输的数据包, 携带鉴权字段
 **/
@Data
public abstract class Packet {

    /** 协议版本号 */
    private Byte version = 1;

    private String userName;

    private String created;

    private String nonce;

    private String passwordDigest;

    /** 数据包对应的指令, 已在报文头中, 不写入正文 */
    @JSONField(serialize = false)
    public abstract Byte getCommand();
}
