package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

/**
 * Serializable; grapInfo is written along with it, which works because GrapInfo is Serializable
 * too.
 */
public class GrapResult implements Serializable {

    private int poolRedEvenlopeId;

    private int redEvenlopTime;

    /**
     * Null until set, and the getter returns it as stored, so callers should check it before
     * reading its fields.
     */
    private GrapInfo grapInfo;

    private int grapCount;

    private int totalCount;

    /**
     * The four coin amounts are floats with about seven significant digits. Sums built from them
     * can round; 0.1f + 0.2f is not exactly 0.3f.
     */
    private float restGoldCoin;

    private float restRedCoin;

    private float totalGoldCoin;

    private float totalRedCoin;




    public void finalize() throws Throwable {

    }




    /**
     * @return poolRedEvenlopeId
     */
    public int getpoolRedEvenlopeId() {
        return poolRedEvenlopeId;
    }

    /**
     * @param newVal poolRedEvenlopeId to set
     */
    public void setpoolRedEvenlopeId(int newVal) {
        poolRedEvenlopeId = newVal;
    }




    /**
     * @return redEvenlopTime
     */
    public int getredEvenlopTime() {
        return redEvenlopTime;
    }

    /**
     * @param newVal redEvenlopTime to set
     */
    public void setredEvenlopTime(int newVal) {
        redEvenlopTime = newVal;
    }




    /**
     * @return grapInfo
     */
    public GrapInfo getgrapInfo() {
        return grapInfo;
    }

    /**
     * @param newVal grapInfo to set
     */
    public void setgrapInfo(GrapInfo newVal) {
        grapInfo = newVal;
    }


    /**
     * @return grapCount
     */
    public int getgrapCount() {
        return grapCount;
    }

    /**
     * @param newVal grapCount to set
     */
    public void setgrapCount(int newVal) {
        grapCount = newVal;
    }





    /**
     * @return totalCount
     */
    public int gettotalCount() {
        return totalCount;
    }

    /**
     * @param newVal totalCount to set
     */
    public void settotalCount(int newVal) {
        totalCount = newVal;
    }





    /**
     * @return restGoldCoin
     */
    public float getrestGoldCoin() {
        return restGoldCoin;
    }

    /**
     * @param newVal restGoldCoin to set
     */
    public void setrestGoldCoin(float newVal) {
        restGoldCoin = newVal;
    }




    /**
     * @return restRedCoin
     */
    public float getrestRedCoin() {
        return restRedCoin;
    }

    /**
     * @param newVal restRedCoin to set
     */
    public void setrestRedCoin(float newVal) {
        restRedCoin = newVal;
    }





    /**
     * @return totalGoldCoin
     */
    public float gettotalGoldCoin() {
        return totalGoldCoin;
    }

    /**
     * @param newVal totalGoldCoin to set
     */
    public void settotalGoldCoin(float newVal) {
        totalGoldCoin = newVal;
    }





    /**
     * @return totalRedCoin
     */
    public float gettotalRedCoin() {
        return totalRedCoin;
    }

    /**
     * @param newVal totalRedCoin to set
     */
    public void settotalRedCoin(float newVal) {
        totalRedCoin = newVal;
    }

}
