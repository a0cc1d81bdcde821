package com.fendevio.sdk.domain;

/**
 * The signed-in account as the platform hands it back: its username, the session sign and the
 * login time. WancmsSDKAppService.userinfo holds the current one.
 */
public class LogincallBack {
    public String username;
    public String sign;
    public long logintime;

    public LogincallBack(String username, String sign, long logintime) {
        this.username = username;
        this.sign = sign;
        this.logintime = logintime;
    }
}
