package com.welvitor.grabredenvelope.bean;

/**
 * Does not implement Serializable, unlike FriendInfo, so it cannot be passed where a Serializable
 * is required, such as an Intent extra of that kind.
 */
public class FriendsShortInfo {
   /************************
     *好友页的个人信息
     */
    /**
     * userId
     */
    private int  userId;
    /**
     * nickName
     */
    private String  nickName;

    /**
     * avator
     */
    private String  avator;

    /**
     * personal_words
     */
    private String  personal_words;



    /**
     * Empty public finalize; calling it has no effect.
     */
    public void finalize() throws Throwable {

    }

    /**
     * @return userId
     */
    public int getuserId() {
        return userId;
    }



    /**
     * @param newVal userId to set
     */
    public void setuserId(int newVal) {
        userId = newVal;
    }



    /**
     * @return nickName
     */
    public String getnickName() {
        return nickName;
    }

    /**
     * @param newVal nickName to set
     */
    public void setnickName(String newVal) {
        nickName = newVal;
    }

    /**
     * @return avator
     */
    public String getavator() {
        return avator;
    }

    /**
     * @param newVal avator to set
     */
    public void setavator(String newVal) {
        avator = newVal;
    }



    /**
     * @return personal_words
     */
    public String getpersonal_words() {
        return personal_words;
    }

    /**
     * @param newVal personal_words to set
     */
    public void setpersonal_words(String newVal) {
        personal_words = newVal;
    }



}
