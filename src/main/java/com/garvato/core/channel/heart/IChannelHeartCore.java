package com.garvato.core.channel.heart;

public interface IChannelHeartCore {
}
