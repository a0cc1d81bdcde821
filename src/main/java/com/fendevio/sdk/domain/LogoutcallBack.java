/*
 * Names the account signed out, empty when nobody was signed in.
 */
package com.fendevio.sdk.domain;

public class LogoutcallBack {
    public String username;

    public LogoutcallBack(String username) {
        this.username = username;
    }
}
