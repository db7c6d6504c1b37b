/*
 * Pairs each error message with a numeric code: 1001 to 1005 cover login and account lookup, and
 * 2001 to 2007 cover registration and parameter checks.
 */
package com.welvitor.grabredenvelope.bean;

public enum ErrorCode {
    UNLOGIN("请先登录", 1001),
    OUTIME("登录信息已过时，请重新登录", 1002),
    USERNAME_NOT_EXIST("用户名不存在",1003),
    PASSWORD_INVALID("密码不正确",1004),
    EMAIL_NOT_BOUND("邮箱未绑定",1005),
    USERNAME_USED("用户名已经被使用", 2001),
    USERNAME_INVALID("无效的用户名", 2002),
    EMAIL_USED("邮箱地址已被使用", 2003),
    EMAIL_INVALID("无效的邮箱地址", 2004),
    MOBILE_USED("手机号码已被使用", 2005),
    MOBILE_INVALID("无效的手机号码", 2006),

    PARAM_EMPTY("参数不能为空", 2007),
    /**
     * PARAM_EMPTY and PARAM_INVALID share code 2007, so getErrorCode alone cannot tell them apart.
     */
    PARAM_INVALID("参数无效", 2007);
    private int errorCode;
    private String message;

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    ErrorCode(String errMessage, int errID) {
        this.errorCode = errID;
        this.message = errMessage;
    }
}
