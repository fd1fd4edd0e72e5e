// Stand-in for the host app's start-up trace: logs how long named start-up steps take.
package com.yy.mobile.rapidboot;

import android.os.SystemClock;

import com.yy.mobile.util.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public enum BootTrace {
    INSTANCE;

    private static final String TAG = "BootTrace";

    private final Map<String, Long> begins = new HashMap<>();
    private final long created = SystemClock.elapsedRealtime();

    public synchronized void begin(String step) {
        begins.put(step, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String step) {
        Long begin = begins.remove(step);
        if (begin != null) {
            Logger2.info(TAG, "%s took %d ms", step, SystemClock.elapsedRealtime() - begin);
        }
    }

    /** Logs a point of the start-up with its time since the trace began. */
    public void mark(String point) {
        Logger2.info(TAG, "%s at %d ms", point, SystemClock.elapsedRealtime() - created);
    }
}
