/*
 * Told by LoginActivity once the platform answers a sign-in request.
 */
package com.fendevio.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg loginErrorMsg);
}
