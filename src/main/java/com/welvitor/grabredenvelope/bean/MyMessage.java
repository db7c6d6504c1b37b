/*
 * Carries one message record: a numeric status, id, sender user id, nickname and avatar, a numeric
 * message type, text content, a context id and a timestamp held as a double. Fields are plain
 * storage with no validation. Ints start at 0 and strings at null until set.
 */
package com.welvitor.grabredenvelope.bean;

public class MyMessage {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void finalize() throws Throwable {

    }

    private int id;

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

    private String nickName;

    public String getnickName() {
        return nickName;
    }

    public void setnickName(String newVal) {
        nickName = newVal;
    }

    private String avater;

    public String getavater() {
        return avater;
    }

    public void setavater(String newVal) {
        avater = newVal;
    }

    /**
     * A MessageType code can be stored here through getCode(), so REDENVELOPE gives 1 and
     * ADDFRIEND gives 2. The setter also accepts any other int unchanged.
     */
    private int messageType;

    public int getmessageType() {
        return messageType;
    }

    public void setmessageType(int newVal) {
        messageType = newVal;
    }

    private String content;

    public String getcontent() {
        return content;
    }

    public void setcontent(String newVal) {
        content = newVal;
    }

    private int contextId;

    public int getcontextId() {
        return contextId;
    }

    public void setcontextId(int newVal) {
        contextId = newVal;
    }

    private double messageTime;

    public double getmessageTime() {
        return messageTime;
    }

    public void setmessageTime(double newVal) {
        messageTime = newVal;
    }

}
