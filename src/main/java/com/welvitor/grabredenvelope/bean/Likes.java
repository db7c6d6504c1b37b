package com.welvitor.grabredenvelope.bean;

/**
 * Not Serializable, unlike FriendInfo and GrapInfo. Setters store values unchecked, so zero ids
 * and a null nickName are kept as given.
 */
public class  Likes
{




    /************************
     *点赞
     */



    /**
     * id
     */
    private int  id;


    /**
     * userId
     */
    private int  userId;


    /**
     * moodId
     */
    private int  moodId;

    /**
     * nickName
     */
    private String  nickName;

    /**
     * add_time
     */
    private long  add_time;




    /**
     * Empty public finalize; any caller can invoke it, with no effect.
     */
    public void finalize() throws Throwable {

    }




    /**
     * @return id
     */
    public int getid() {
        return id;
    }

    /**
     * @param newVal id to set
     */
    public void setid(int newVal) {
        id = newVal;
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
     * @return moodId
     */
    public int getmoodId() {
        return moodId;
    }

    /**
     * @param newVal moodId to set
     */
    public void setmoodId(int newVal) {
        moodId = newVal;
    }




    /**
     * @return add_time
     */
    public long getadd_time() {
        return add_time;
    }

    /**
     * @param newVal add_time to set
     */
    public void setadd_time(long newVal) {
        add_time = newVal;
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


}
