package com.garvato.core.channel.audience;

public interface IAudienceCore {
}
