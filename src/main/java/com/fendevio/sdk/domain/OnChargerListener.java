package com.fendevio.sdk.domain;

/** Handed to ChargeView by the screen that hosts it. */
public interface OnChargerListener {
}
