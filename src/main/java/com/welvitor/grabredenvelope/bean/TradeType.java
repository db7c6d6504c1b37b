/*
 * Lists trade categories with labels and codes. ALL takes 0, and RECHARGE, SENDRED, RECEIVERED and
 * ENCHASHMENT take 1 to 4 in order.
 */
package com.welvitor.grabredenvelope.bean;

public enum TradeType {
    ALL("全部", 0),
    RECHARGE("充值", 1),
    SENDRED("发红包", 2),
    RECEIVERED("收红包", 3),
    ENCHASHMENT("提现", 4);
    private int Code;
    private String Name;

    public String getName() {
        return Name;
    }

    public int getCode() {
        return Code;
    }

    TradeType(String name, int code) {
        Code = code;
        Name = name;
    }
}
