/*
 * Tracks one public red envelope: its id, total coin amount, remaining coin amount, and begin and
 * end times held as ints. Nothing ties restCoin to totalCoin, so keeping the remainder between 0
 * and the total is left to callers. The coin values are floats and carry float rounding.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class PublicRedEnvelope implements Serializable {
    private int id;

    public void finalize() throws Throwable {

    }

    public int getid() {
        return id;
    }

    public void setid(int newVal) {
        id = newVal;
    }

    private float totalCoin;

    public float gettotalCoin() {
        return totalCoin;
    }

    public void settotalCoin(float newVal) {
        totalCoin = newVal;
    }

    /**
     * Begin and end times are plain ints, and the setters do not check that endTime comes after
     * betinTime.
     */
    private int betinTime;

    public int getbetinTime() {
        return betinTime;
    }

    public void setbetinTime(int newVal) {
        betinTime = newVal;
    }

    private int endTime;

    public int getendTime() {
        return endTime;
    }

    public void setendTime(int newVal) {
        endTime = newVal;
    }

    private float restCoin;

    public float getrestCoin() {
        return restCoin;
    }

    public void setrestCoin(float newVal) {
        restCoin = newVal;
    }

}
