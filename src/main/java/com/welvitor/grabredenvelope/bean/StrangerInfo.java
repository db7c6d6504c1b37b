/*
 * Describes another user: id, nickname, avatar, a Photo album, a float distance, an int active
 * time, personal words, province, city and district ids with their names, sex and a subscribe
 * flag. Ids and names are stored separately, so nothing keeps provinceId consistent with
 * provinceName. The accessors store and return values without checks or copies.
 */
package com.welvitor.grabredenvelope.bean;

import java.util.List;

public class StrangerInfo {
    private int id;

    public void finalize() throws Throwable {

    }

    public int getid() {
        return id;
    }

    public void setid(int newVal) {
        id = newVal;
    }

    private String nickName;

    public String getnickName() {
        return nickName;
    }

    public void setnickName(String newVal) {
        nickName = newVal;
    }

    private String avator;

    public String getavator() {
        return avator;
    }

    public void setavator(String newVal) {
        avator = newVal;
    }

    /**
     * album starts as null rather than an empty list, so readers must check it before iterating.
     * setalbum keeps the caller's list by reference.
     */
    private List<Photo> album;

    public List<Photo> getalbum() {
        return album;
    }

    /**
     * distance is a float, and this class fixes no unit for it.
     */
    private float distance;

    public float getdistance() {
        return distance;
    }

    public void setdistance(float newVal) {
        distance = newVal;
    }

    private int active_time;

    public int getactive_time() {
        return active_time;
    }

    public void setactive_time(int newVal) {
        active_time = newVal;
    }

    private String personal_words;

    public String getpersonal_words() {
        return personal_words;
    }

    public void setpersonal_words(String newVal) {
        personal_words = newVal;
    }

    public void setalbum(List<Photo> newVal) {
        album = newVal;
    }

    /**
     * The region ids default to 0 when unset; the matching names default to null.
     */
    private int provinceId;

    public int getprovinceId() {
        return provinceId;
    }

    public void setprovinceId(int newVal) {
        provinceId = newVal;
    }

    private int cityId;

    public int getcityId() {
        return cityId;
    }

    public void setcityId(int newVal) {
        cityId = newVal;
    }

    private int districtId;

    public int getdistrictId() {
        return districtId;
    }

    public void setdistrictId(int newVal) {
        districtId = newVal;
    }

    private int sex;

    /**
     * subscribe starts false until setsubscribe is called. It is read through issubscribe, using
     * the is-prefix form for a boolean.
     */
    private boolean subscribe;

    private String provinceName;

    public String getprovinceName() {
        return provinceName;
    }

    public void setprovinceName(String newVal) {
        provinceName = newVal;
    }

    /**
     * cityName is independent of cityId, so updating one does not change the other.
     */
    private String cityName;

    public String getcityName() {
        return cityName;
    }

    public void setcityName(String newVal) {
        cityName = newVal;
    }

    private String districtName;

    public String getdistrictName() {
        return districtName;
    }

    public void setdistrictName(String newVal) {
        districtName = newVal;
    }

    public boolean issubscribe() {
        return subscribe;
    }

    public void setsubscribe(boolean newVal) {
        subscribe = newVal;
    }

}
