/*
 * Enumerates two message kinds, REDENVELOPE and ADDFRIEND, each pairing a display label with a
 * numeric code of 1 and 2.
 */
package com.welvitor.grabredenvelope.bean;

public enum MessageType {
    REDENVELOPE("红包消息", 1),
    ADDFRIEND("添加好友消息", 2);
    private int Code;
    private String Name;

    public String getName() {
        return Name;
    }

    public int getCode() {
        return Code;
    }

    MessageType(String name, int code) {
        Code = code;
        Name = name;
    }
}
