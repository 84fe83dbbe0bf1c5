/*
 * Translates a report keyword between its new-device spelling and its old-device spelling. A
 * lookup in either direction scans every constant and falls back to DEFAULT when nothing matches.
 */
package com.talberel.wbs.constant;

/**
 * 设备上报信息的关键字, 新设备与旧设备的写法不同
 **/
public enum DeviceKeyWord {

    DEFAULT("", ""),
    EXCHANGE_STATUS("exchangeStatus", "ExchangeStatus");

    private final String newKeyWord;

    private final String oldKeyWord;

    DeviceKeyWord(String newKeyWord, String oldKeyWord) {
        this.newKeyWord = newKeyWord;
        this.oldKeyWord = oldKeyWord;
    }

    public static DeviceKeyWord getKeyWordByNew(String keyWord) {
        for (DeviceKeyWord deviceKeyWord : values()) {
            // equals is called on the constant's own string, so a null keyWord matches nothing and
            // yields DEFAULT. exchangeStatus gives EXCHANGE_STATUS here, while ExchangeStatus does
            // not.
            if (deviceKeyWord.newKeyWord.equals(keyWord)) {
                return deviceKeyWord;
            }
        }
        return DEFAULT;
    }

    public static DeviceKeyWord getKeyWordByOld(String keyWord) {
        for (DeviceKeyWord deviceKeyWord : values()) {
            if (deviceKeyWord.oldKeyWord.equals(keyWord)) {
                return deviceKeyWord;
            }
        }
        return DEFAULT;
    }
}
