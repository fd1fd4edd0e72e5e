package com.garvato.core.statistic;

import android.os.SystemClock;

import com.yy.mobile.util.log.Logger2;

/**
 * Logs each step of a channel join with the time since the previous step.
 */
public class ChannelJoinTracer {
    private static long lastMark;

    public static synchronized void mark(String step) {
        long now = SystemClock.elapsedRealtime();
        Logger2.info("ChannelJoinTracer", step + " +" + (lastMark == 0 ? 0 : now - lastMark) + "ms");
        lastMark = now;
    }
}
