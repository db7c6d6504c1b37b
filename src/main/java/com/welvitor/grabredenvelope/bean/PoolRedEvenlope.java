/*
 * Carries a pool id, a float coin amount, an int pay type and a wishes string through plain
 * getters and setters. Unset fields read as 0 or null, and no range check is made on coin or
 * PayType.
 */
package com.welvitor.grabredenvelope.bean;

public class PoolRedEvenlope {
    private int poolId;

    public void finalize() throws Throwable {

    }

    public int getpoolId() {
        return poolId;
    }

    public void setpoolId(int newVal) {
        poolId = newVal;
    }

    private float coin;

    public float getcoin() {
        return coin;
    }

    public void setcoin(float newVal) {
        coin = newVal;
    }

    private int PayType;

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int newVal) {
        PayType = newVal;
    }

    private String Wishies;

    public String getWishies() {
        return Wishies;
    }

    public void setWishies(String newVal) {
        Wishies = newVal;
    }

}
