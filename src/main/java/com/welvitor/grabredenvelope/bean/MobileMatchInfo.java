/*
 * Holds one match result for a mobile number: the number, the matched user's id, nickname, avatar
 * and personal words, and whether that user is already a friend. The accessors only store and
 * return values with no checks. Unset strings stay null, userID stays 0 and isFriend stays false.
 */
package com.welvitor.grabredenvelope.bean;

public class MobileMatchInfo {
    private String avator;
    private boolean isFriend;

    public boolean getisFriend() {
        return this.isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    private String mobile;

    public void finalize() throws Throwable {

    }

    public String getmobile() {
        return mobile;
    }

    public void setmobile(String newVal) {
        mobile = newVal;
    }

    private int userID;

    public int getuserID() {
        return userID;
    }

    public void setuserID(int newVal) {
        userID = newVal;
    }

    private String nickName;

    public String getnickName() {
        return nickName;
    }

    public void setnickName(String newVal) {
        nickName = newVal;
    }

    public String getavator() {
        return avator;
    }

    public void setavator(String newVal) {
        avator = newVal;
    }

    private String personal_words;

    public String getpersonal_words() {
        return personal_words;
    }

    public void setpersonal_words(String newVal) {
        personal_words = newVal;
    }

}
