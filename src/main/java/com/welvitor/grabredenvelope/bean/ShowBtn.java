/*
 * Holds four int settings: grabRedPool, grabRedUser, userUpgrade and walletTag, each with a plain
 * getter and setter. All start at 0 until set. The class gives no meaning to particular values, so
 * callers decide what each int signals.
 */
package com.welvitor.grabredenvelope.bean;

public class ShowBtn {
    private int grabRedPool;
    private int grabRedUser;
    private int userUpgrade;
    private int walletTag;

    public void setWalletTag(int walletTag) {
        this.walletTag = walletTag;
    }

    public int getWalletTag() {
        return walletTag;
    }

    public void setGrabRedUser(int grabRedUser) {
        this.grabRedUser = grabRedUser;
    }

    public int getGrabRedUser() {
        return grabRedUser;
    }

    public void setGrabRedPool(int grabRedPool) {
        this.grabRedPool = grabRedPool;
    }

    public int getGrabRedPool() {
        return grabRedPool;
    }

    public void setUserUpgrade(int userUpgrade) {
        this.userUpgrade = userUpgrade;
    }

    public int getUserUpgrade() {
        return userUpgrade;
    }
}
