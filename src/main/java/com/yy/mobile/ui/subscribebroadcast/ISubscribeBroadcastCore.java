package com.yy.mobile.ui.subscribebroadcast;

import com.garvato.core.IBaseCore;


public interface ISubscribeBroadcastCore extends IBaseCore {
    void broadcastSubscribe(String idolUid);
}

