package com.garvato.core.channel.micinfo;

public interface IChannelMicCore {
}
