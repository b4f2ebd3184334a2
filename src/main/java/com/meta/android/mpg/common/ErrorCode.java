/*
 * Lists the login failures, each with a numeric code from 1001 to 1008 and a Chinese message fixed
 * when the constant is created. Callers read them through getCode and getMessage, as the demo's
 * AuthCallback.onError printout does.
 */
package com.meta.android.mpg.common;

/**
 * 登录错误码，AuthCallback.onError 与登录失败统计共用
 */
public enum ErrorCode {
    ERROR_LOGIN_FAIL_METAAPP(1001, "启动器登录失败"),
    ERROR_LOGIN_FAIL_AUTO(1002, "自动登录失败"),
    ERROR_LOGIN_FAIL_REQUEST_FAIL(1003, "网络请求失败"),
    ERROR_LOGIN_FAIL_MAINTAIN(1004, "游戏维护中"),
    ERROR_LOGIN_FAIL_TOURIST(1005, "游客不能登录"),
    ERROR_LOGIN_FAIL_REAL_NAME(1006, "未实名认证"),
    ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR(1007, "登录鉴权失败"),
    ERROR_LOGIN_FAIL_BLACKLIST(1008, "账号已被拉黑");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
