/*
 * Describes one stored photo: its id, owner user id, the mood it belongs to, its URL and an add
 * time held as a long. It implements Serializable, so instances can be written with Java
 * serialization. Every field is a primitive or a String, so no field type blocks that.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class Photo implements Serializable {

    private int id;

    public void finalize() throws Throwable {

    }

    public int getid() {
        return id;
    }

    public void setid(int newVal) {
        id = newVal;
    }

    private int userId;

    public int getuserId() {
        return userId;
    }

    public void setuserId(int newVal) {
        userId = newVal;
    }

    private int moodId;

    public int getmoodId() {
        return moodId;
    }

    public void setmoodId(int newVal) {
        moodId = newVal;
    }

    private String url;

    public String geturl() {
        return url;
    }

    public void seturl(String newVal) {
        url = newVal;
    }

    private long add_time;

    public long getadd_time() {
        return add_time;
    }

    public void setadd_time(long newVal) {
        add_time = newVal;
    }

}
