/*
 * Lists three trade states, UNFINISH, FINISH and CLOSE, each with a display label and codes 1, 2
 * and 3.
 */
package com.welvitor.grabredenvelope.bean;

public enum TradeStatus {
    UNFINISH("进行中", 1),
    FINISH("已完成", 2),
    CLOSE("关闭", 3);
    private int Code;
    private String Name;

    public String getName() {
        return Name;
    }

    public int getCode() {
        return Code;
    }

    TradeStatus(String name, int code) {
        Code = code;
        Name = name;
    }
}
