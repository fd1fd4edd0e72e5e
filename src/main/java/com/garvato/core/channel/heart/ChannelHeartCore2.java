package com.garvato.core.channel.heart;

public interface ChannelHeartCore2 {
}
