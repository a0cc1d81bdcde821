/*
 * Told by WancmsSDKManager when its float button signs the account out.
 */
package com.fendevio.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallBack);

    void logoutError(LogoutErrorMsg logoutErrorMsg);
}
