/*
 * Groups the data for one payment order: payment channel, app id and secret, payment serial, total
 * price, title and id. Values pass straight through the setters and getters. The id is a boxed
 * Long, so it reads null rather than 0 until set, unlike the primitive totalPrice.
 */
package com.welvitor.grabredenvelope.bean;

public class OrderInfo {
    private String pay_channel;

    public void finalize() throws Throwable {

    }


    public String getpay_channel() {
        return pay_channel;
    }

    public void setpay_channel(String newVal) {
        pay_channel = newVal;
    }

    private String appSecret;

    public String getappSecret() {
        return appSecret;
    }

    public void setappSecret(String newVal) {
        appSecret = newVal;
    }

    private String appId;

    public String getappId() {
        return appId;
    }

    public void setappId(String newVal) {
        appId = newVal;
    }

    private String pay_sn;

    public String getpay_sn() {
        return pay_sn;
    }

    public void setpay_sn(String newVal) {
        pay_sn = newVal;
    }

    /**
     * totalPrice is a float, so amounts carry binary rounding; for example 0.1f is held as about
     * 0.100000001.
     */
    private float totalPrice;

    public float gettotalPrice() {
        return totalPrice;
    }

    public void settotalPrice(float newVal) {
        totalPrice = newVal;
    }

    private String title;

    public String gettitle() {
        return title;
    }

    public void settitle(String newVal) {
        title = newVal;
    }

    private Long id;

    public Long getid() {
        return id;
    }

    public void setid(Long newVal) {
        id = newVal;
    }

}
