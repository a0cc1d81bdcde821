/*
 * Error type for logoutError; it carries no fields at all.
 */
package com.fendevio.sdk.domain;

public class LogoutErrorMsg {
}
