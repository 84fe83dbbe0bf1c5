/*
 * Converts objects to and from JSON bytes with fastjson, and reports 1 as its algorithm id so this
 * format can be identified.
 */
package com.talberel.wbs.serializer;

import com.alibaba.fastjson.JSON;

/**
 * JSON序列化(fastjson), 算法标识 1
 **/
public class JSONSerializer implements Serializer {

    @Override
    public byte getSerializerAlogrithm() {
        return 1;
    }

    @Override
    public byte[] serialize(Object object) {
        return JSON.toJSONBytes(object);
    }

    @Override
    public <T> T deserialize(Class<T> clazz, byte[] bytes) {
        return JSON.parseObject(bytes, clazz);
    }
}
