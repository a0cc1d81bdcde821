/*
 * Receives the pay channel chosen in PayMethodFragment and its row position.
 */
package com.fendevio.sdk.domain;

public interface SetOnSelectPayMethod {
    void setPayData(ChannelMessage message, int position);
}
