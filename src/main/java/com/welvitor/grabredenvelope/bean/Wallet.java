/*
 * A plain data holder for one wallet's values: three float balances, a first/second/third float
 * amount for each of the three coin kinds, and four further settings (three ints and one float
 * rate), each with a getter and setter and no logic between them.
 */
package com.welvitor.grabredenvelope.bean;

public class Wallet {
    /**
     * None of the fields is initialised, so each reads 0 (or 0.0f) until its setter is called.
     */
    private float goldCoin;

    private float redCoin;

    private float virtualCoin;

    private float firstGoldCoin;

    private float secondGoldCoin;

    private float thirdGoldCoin;

    private float firstRedCoin;

    private float secondRedCoin;

    private float thirdRedCoin;

    private float firstVirtualCoin;

    private float secondVirtualCoin;

    private float thirdVirtualCoin;

    private int minRedcoin;

    private float virtualRate;

    private int vipRedcoin;

    private int memberRedcoin;

    /**
     * Overrides the finalizer with an empty body, so finalisation does nothing for this object.
     */
    public void finalize() throws Throwable {

    }

    /**
     * The accessors for the float fields keep the field's lowercase first letter after get/set, so
     * callers must spell them exactly, for example getgoldCoin rather than getGoldCoin.
     */
    public float getgoldCoin() {
        return goldCoin;
    }

    /**
     * The setters store the value as given, with no check for range or sign; negative, NaN or
     * infinite floats are kept unchanged.
     */
    public void setgoldCoin(float newVal) {
        goldCoin = newVal;
    }

    public float getredCoin() {
        return redCoin;
    }

    public void setredCoin(float newVal) {
        redCoin = newVal;
    }

    public float getvirtualCoin() {
        return virtualCoin;
    }

    public void setvirtualCoin(float newVal) {
        virtualCoin = newVal;
    }

    public float getfirstGoldCoin() {
        return firstGoldCoin;
    }

    public void setfirstGoldCoin(float newVal) {
        firstGoldCoin = newVal;
    }

    public float getsecondGoldCoin() {
        return secondGoldCoin;
    }

    public void setsecondGoldCoin(float newVal) {
        secondGoldCoin = newVal;
    }

    public float getthirdGoldCoin() {
        return thirdGoldCoin;
    }

    public void setthirdGoldCoin(float newVal) {
        thirdGoldCoin = newVal;
    }

    public float getfirstRedCoin() {
        return firstRedCoin;
    }

    public void setfirstRedCoin(float newVal) {
        firstRedCoin = newVal;
    }

    public float getsecondRedCoin() {
        return secondRedCoin;
    }

    public void setsecondRedCoin(float newVal) {
        secondRedCoin = newVal;
    }

    public float getthirdRedCoin() {
        return thirdRedCoin;
    }

    public void setthirdRedCoin(float newVal) {
        thirdRedCoin = newVal;
    }

    public float getfirstVirtualCoin() {
        return firstVirtualCoin;
    }

    public void setfirstVirtualCoin(float newVal) {
        firstVirtualCoin = newVal;
    }

    public float getsecondVirtualCoin() {
        return secondVirtualCoin;
    }

    public void setsecondVirtualCoin(float newVal) {
        secondVirtualCoin = newVal;
    }

    public float getthirdVirtualCoin() {
        return thirdVirtualCoin;
    }

    public void setthirdVirtualCoin(float newVal) {
        thirdVirtualCoin = newVal;
    }

    /**
     * From here the accessors use the usual capitalised form, and minRedcoin, vipRedcoin and
     * memberRedcoin hold whole ints, unlike the float coin amounts above.
     */
    public int getMinRedcoin() {
        return minRedcoin;
    }

    public void setMinRedcoin(int minRedcoin) {
        this.minRedcoin = minRedcoin;
    }

    public float getVirtualRate() {
        return virtualRate;
    }

    public void setVirtualRate(float virtualRate) {
        this.virtualRate = virtualRate;
    }

    public int getVipRedcoin() {
        return vipRedcoin;
    }

    public void setVipRedcoin(int vipRedcoin) {
        this.vipRedcoin = vipRedcoin;
    }

    public int getMemberRedcoin() {
        return memberRedcoin;
    }

    public void setMemberRedcoin(int memberRedcoin) {
        this.memberRedcoin = memberRedcoin;
    }
}
