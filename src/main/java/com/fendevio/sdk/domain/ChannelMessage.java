package com.fendevio.sdk.domain;

/** A pay channel the platform offers: its id (1 coins, 2 vouchers, 3 Alipay, ...) and its label. */
public class ChannelMessage {
    public int channelId;
    public String channelDes;

    public ChannelMessage(int channelId, String channelDes) {
        this.channelId = channelId;
        this.channelDes = channelDes;
    }
}
