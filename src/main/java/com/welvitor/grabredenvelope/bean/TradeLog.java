/*
 * Records one coin transaction: a boxed Long id, a numeric trade type, add and update times as
 * longs, a float coin amount, a coin type and text content. The id reads null until set, while the
 * primitive fields start at 0.
 */
package com.welvitor.grabredenvelope.bean;

public class TradeLog {
    private Long id;
    /**
     * A TradeType code fits here; for example, RECHARGE.getCode() gives 1. The setter also accepts
     * any other int.
     */
    private int tradeType;
    private long addTime;
    private long updateTime;
    private float coin;
    private String content;

    /**
     * coinType is a raw int with no enum shown for it, so its values are set by callers.
     */
    private int coinType;

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void finalize() throws Throwable {

    }


    public Long getid() {
        return id;
    }

    public void setid(Long newVal) {
        id = newVal;
    }


    public int gettradeType() {
        return tradeType;
    }

    public void settradeType(int newVal) {
        tradeType = newVal;
    }


    public long getaddTime() {
        return addTime;
    }

    public void setaddTime(long newVal) {
        addTime = newVal;
    }


    public long getupdateTime() {
        return updateTime;
    }

    public void setupdateTime(long newVal) {
        updateTime = newVal;
    }


    public float getCoin() {
        return coin;
    }

    public void setCoin(float newVal) {
        coin = newVal;
    }


    public String getcontent() {
        return content;
    }

    public void setcontent(String newVal) {
        content = newVal;
    }

}
