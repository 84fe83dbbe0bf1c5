/*
 * Platform URL paths that DAS reports to; it has one constant, for the current play program.
 */
package com.talberel.wbs.enumConstant;

/**
 * DAS上报到平台的地址
 **/
public enum EnumDASSendUrl {

    REPORT_CURRENT_PLAY_PROGRAM("/mps/device/reportCurrentPlayProgram");

    private final String url;

    EnumDASSendUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
