/*
 * Platform reply parsed from JSON, holding a success flag, a return code and a message.
 */
package com.talberel.wbs.http;

import lombok.Data;

/**
 * 平台的应答
 **/
@Data
public class BaseResponse {

    private boolean success;

    private String retCode;

    private String retMsg;
}
