/*
 * Holds a user's account and profile data: id, a cookie string, user name and password, avatar,
 * nickname, sex, region ids, mobile and email with their bound flags, and optional text such as
 * QQ, WeChat, description, hobby, birthday and invite code. Several setters trim their input and
 * map null to null. cleanUserInfo resets only the identity and login fields. It implements
 * Serializable, and every field is a primitive, a String or an Integer.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class UserData implements Serializable {
    private int id;

    private String cookie;

    private String userName;

    private String password;

    private String avtor;

    private String nickName;

    private int sex;

    private int provinceId;

    private int cityId;

    private int district;

    private String mobile;

    private String email;

    private boolean mobileBound;

    private boolean emailBound;

    private String personalWords;

    private String qq;

    private String weixin;

    private String descs;

    /**
     * affection is a boxed Integer, so it can be null to mean not set, unlike the int fields,
     * which default to 0.
     */
    private Integer affection;

    private String hobby;

    private String birthday;

    private String inviteCode;

    /**
     * groupid defaults to 0 and cleanUserInfo does not reset it.
     */
    private int groupid;

    /**
     * Sets id, the region ids and sex to -1 and nulls password, email, mobile, nickname, avatar,
     * userName and cookie. This makes -1 mark a cleared numeric field, distinct from the default
     * 0. It leaves mobileBound, emailBound, personalWords, qq, weixin, descs, affection, hobby,
     * birthday, inviteCode and groupid unchanged, so a reused object keeps those values.
     */
    public void cleanUserInfo() {
        this.id = -1;
        this.cityId = -1;
        this.district = -1;
        this.provinceId = -1;
        this.sex = -1;
        this.password = null;
        this.email = null;
        this.mobile = null;
        this.nickName = null;
        this.avtor = null;
        this.userName = null;
        this.cookie = null;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return this.cookie;
    }

    public void finalize() throws Throwable {

    }

    public String getuserName() {
        return userName;
    }

    public void setuserName(String newVal) {
        userName = newVal;
    }

    public String getpassword() {
        return password;
    }

    public void setpassword(String newVal) {
        password = newVal;
    }

    public String getavtor() {
        return avtor;
    }

    public void setavtor(String newVal) {
        avtor = newVal;
    }

    public String getnickName() {
        return nickName;
    }

    public void setnickName(String newVal) {
        nickName = newVal;
    }

    public int getsex() {
        return sex;
    }

    public void setsex(int newVal) {
        sex = newVal;
    }

    public int getprovinceId() {
        return provinceId;
    }

    public void setprovinceId(int newVal) {
        provinceId = newVal;
    }

    public int getcityId() {
        return cityId;
    }

    public void setcityId(int newVal) {
        cityId = newVal;
    }

    public int getdistrict() {
        return district;
    }

    public void setdistrict(int newVal) {
        district = newVal;
    }

    public String getmobile() {
        return mobile;
    }

    public void setmobile(String newVal) {
        mobile = newVal;
    }

    public String getemail() {
        return email;
    }

    public void setemail(String newVal) {
        email = newVal;
    }

    public boolean ismobileBound() {
        return mobileBound;
    }

    public void setmobileBound(boolean newVal) {
        mobileBound = newVal;
    }

    public boolean isemailBound() {
        return emailBound;
    }

    public void setemailBound(boolean newVal) {
        emailBound = newVal;
    }

    public int getid() {
        return id;
    }

    public void setid(int newVal) {
        id = newVal;
    }

    public String getPersonalWords() {
        return personalWords;
    }

    /**
     * Stores the value untrimmed, unlike the qq, weixin, descs, hobby, birthday and inviteCode
     * setters.
     */
    public void setPersonalWords(String personalWords) {
        this.personalWords = personalWords;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        // Trims surrounding whitespace and keeps null as null, so " 12345 " is stored as "12345".
        // An all-space value becomes an empty string rather than null.
        this.qq = qq == null ? null : qq.trim();
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        // Applies the same trim-or-null rule as setQq.
        this.weixin = weixin == null ? null : weixin.trim();
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        // Applies the same trim-or-null rule as setQq.
        this.descs = descs == null ? null : descs.trim();
    }

    public Integer getAffection() {
        return affection;
    }

    public void setAffection(Integer affection) {
        this.affection = affection;
    }

    public String getHobby() {
        return hobby;
    }

    public String getinviteCode() {
        return inviteCode;
    }

    public void setinviteCode(String inviteCode) {
        // Trims the invite code, so copied codes with stray spaces compare equal after storage;
        // null stays null.
        this.inviteCode = inviteCode == null ? null : inviteCode.trim();
    }

    public void setHobby(String hobby) {
        // Applies the same trim-or-null rule as setQq.
        this.hobby = hobby == null ? null : hobby.trim();
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        // Trims the birthday string but does not parse or check its format.
        this.birthday = birthday == null ? null : birthday.trim();
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }
}
