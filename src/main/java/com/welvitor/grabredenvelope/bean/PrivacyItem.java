/*
 * Records a user's privacy choices. It holds an int visibility level and boolean flags for showing
 * mobile, sex, location, email, birthday, relationship status, QQ and WeChat, plus a redCoin
 * float. Every flag starts false and visible starts at 0 until set. The class is Serializable and
 * holds only primitive fields, so it serialises without custom handling.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class PrivacyItem implements Serializable {
    private int visible;

    private boolean mobile;

    private boolean sex;

    private boolean location;

    private boolean email;

    private boolean birthday;

    /**
     * Relationship-status flag. Its isAffection and setAffection accessors use camel case, unlike
     * the lowercase is and set pairs above.
     */
    private boolean affection;//情感状态

    private boolean qq;//QQ

    private boolean weixin;//微信

    /**
     * redCoin lives in the same object as the display flags, so it is serialised together with
     * them.
     */
    private float redCoin;

    public float getRedCoin() {
        return redCoin;
    }

    public void setRedCoin(float redCoin) {
        this.redCoin = redCoin;
    }

    public void finalize() throws Throwable {

    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean ismobile() {
        return mobile;
    }

    public void setmobile(boolean newVal) {
        mobile = newVal;
    }

    public boolean issex() {
        return sex;
    }

    public void setsex(boolean newVal) {
        sex = newVal;
    }

    public boolean islocation() {
        return location;
    }

    public void setlocation(boolean newVal) {
        location = newVal;
    }

    public boolean isemail() {
        return email;
    }

    public void setemail(boolean newVal) {
        email = newVal;
    }

    public boolean isbirthday() {
        return birthday;
    }

    public void setbirthday(boolean newVal) {
        birthday = newVal;
    }

    public boolean isAffection() {
        return affection;
    }

    public void setAffection(boolean affection) {
        this.affection = affection;
    }

    public boolean isQq() {
        return qq;
    }

    public void setQq(boolean qq) {
        this.qq = qq;
    }

    public boolean isWeixin() {
        return weixin;
    }

    public void setWeixin(boolean weixin) {
        this.weixin = weixin;
    }
}
