/*
 * Wraps a response as a success flag, an error code, a message and a typed body. The no-argument
 * constructor gives success with code 0 and an empty message. The two-argument constructor gives
 * failure with the given code and message. In both cases body stays null until setbody is called,
 * and the setters can later change any field independently.
 */
package com.welvitor.grabredenvelope.bean;

/**
 * 返回base信息
 */
public class ResponseBase<T> {
    private boolean success;

    private int errorCode;

    private String message;

    private T body;

    public ResponseBase() {
        this.success = true;
        this.errorCode = 0;
        this.message = "";
    }

    public ResponseBase(int errorCode, String errorMessage) {
        this.success = false;
        this.errorCode = errorCode;
        this.message = errorMessage;
    }

    public void finalize() throws Throwable {

    }


    public T getbody() {
        return body;
    }

    public int geterrorCode() {
        return errorCode;
    }


    public String getmessage() {
        return message;
    }


    public boolean issuccess() {
        return success;
    }

    public void setbody(T newVal) {
        body = newVal;
    }

    public void seterrorCode(int newVal) {
        errorCode = newVal;
    }

    public void setmessage(String newVal) {
        message = newVal;
    }

    public void setsuccess(boolean newVal) {
        success = newVal;
    }

}
