/*
 * Describes one recharge option: its id, a numeric item type, a red coin amount, a price and a
 * description. Price and redCoin are independent floats, so any ratio between them is whatever the
 * caller sets. For example, price 10 with redCoin 12 is stored as is.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class RechargeItem implements Serializable {
    private int id;

    public void finalize() throws Throwable {

    }

    public int getid() {
        return id;
    }

    public void setid(int newVal) {
        id = newVal;
    }

    private int itemType;

    public int getitemType() {
        return itemType;
    }

    public void setitemType(int newVal) {
        itemType = newVal;
    }

    private float redCoin;

    public float getredCoin() {
        return redCoin;
    }

    public void setredCoin(float newVal) {
        redCoin = newVal;
    }

    private float price;

    public float getprice() {
        return price;
    }

    public void setprice(float newVal) {
        price = newVal;
    }

    private String description;

    public String getdescription() {
        return description;
    }

    public void setdescription(String newVal) {
        description = newVal;
    }

}
