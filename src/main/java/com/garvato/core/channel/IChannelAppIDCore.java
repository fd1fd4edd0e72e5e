package com.garvato.core.channel;

import com.garvato.core.IBaseCore;

public interface IChannelAppIDCore extends IBaseCore {

    void refreshAppIds(String url);
}
