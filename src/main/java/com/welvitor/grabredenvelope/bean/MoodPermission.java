/*
 * Describes who may see one mood post. It holds the mood id, a numeric permission type, and white
 * and black lists of integer ids. The setters keep the passed list itself rather than a copy, so
 * caller and object share it. A list that was never set reads as null.
 */
package com.welvitor.grabredenvelope.bean;

import java.util.List;

public class MoodPermission {

    private int moodId;

    public void finalize() throws Throwable {

    }


    public int getmoodId() {
        return moodId;
    }

    public void setmoodId(int newVal) {
        moodId = newVal;
    }

    private int permissionType;

    public int getpermissionType() {
        return permissionType;
    }

    public void setpermissionType(int newVal) {
        permissionType = newVal;
    }

    private List<Integer> whiteList;

    public List<Integer> getwhiteList() {
        return whiteList;
    }

    public void setwhiteList(List<Integer> newVal) {
        whiteList = newVal;
    }

    private List<Integer> blackList;

    public List<Integer> getblackList() {
        return blackList;
    }

    public void setblackList(List<Integer> newVal) {
        blackList = newVal;
    }

}
