package com.garvato.core.channel.miccard;

public interface IMicCardClient {
}
