/*
 * Contract for packet body serializers, with a shared JSONSerializer instance as DEFAULT.
 */
package com.talberel.wbs.serializer;

/**
 * 报文正文的序列化方式
 **/
public interface Serializer {

    Serializer DEFAULT = new JSONSerializer();

    /** 序列化算法标识 */
    byte getSerializerAlogrithm();

    byte[] serialize(Object object);

    <T> T deserialize(Class<T> clazz, byte[] bytes);
}
