package com.yy.mobile.liveapi.stats;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Core contract for stats. processClientConnection takes a success flag, a uid, a type and a string map of extras.
 */
public interface StatsApi extends IBaseCore {
    void setRoomMode(int mode);

    int getRoomMode();

    void setLayoutMode(int layoutMode, boolean isManual);

    int getLayoutMode();

    void start();

    void stop();

    void processClientConnection(boolean result, long streamId, int code, Map<String, String> extraInfo);

    boolean isClientConnected();

    boolean isOpenModeSingle();

    boolean isOpenModeDouble();
}
