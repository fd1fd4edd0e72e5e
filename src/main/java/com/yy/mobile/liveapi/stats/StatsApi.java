package com.yy.mobile.liveapi.stats;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Core contract for stats. report takes a success flag, a uid, a type and a string map of extras.
 */
public interface StatsApi extends IBaseCore {
    void setRoomMode(int mode);

    int getRoomMode();

    void setCountEnabled(int count, boolean enabled);

    int getCount();

    void start();

    void stop();

    void report(boolean success, long uid, int type, Map<String, String> extras);

    boolean isRunning();

    boolean isReady();

    boolean isActive();
}
