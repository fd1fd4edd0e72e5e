// Stand-in for the host app's event statistics base: a timed session that records events with their time since
// begin and gives its data to the StatisticContainer when it ends (nothing is sent anywhere).
package com.yy.mobile.statistic;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseEventStatisticDataModel {

    private static final long DEFAULT_INTERVAL_MS = 30 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                long next = onTimeout();
                if (next > 0) {
                    handler.postDelayed(this, next);
                } else {
                    running = false;
                }
            }
        }
    };
    private volatile boolean running;
    private volatile long beginTime;
    private boolean autoEnd;

    /** The events recorded so far: each key with the values of getValue for its descriptions. */
    public abstract Map<String, List<String>> getEventMap();

    /** The value recorded for an event description. */
    public abstract String getValue(String desc);

    public void begin() {
        begin(DEFAULT_INTERVAL_MS, true);
    }

    /** Starts a session; after settingInterval ms onTimeout runs, and autoEnd says whether it ends or cancels. */
    public void begin(long settingInterval, boolean autoEnd) {
        handler.removeCallbacks(timeoutTask);
        this.autoEnd = autoEnd;
        beginTime = SystemClock.elapsedRealtime();
        running = true;
        if (settingInterval > 0) {
            handler.postDelayed(timeoutTask, settingInterval);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public long getTimeSinceBegin() {
        return SystemClock.elapsedRealtime() - beginTime;
    }

    public void addEvent(String key) {
        addEvent(key, "");
    }

    /** Recorded only while the session runs. */
    public void addEvent(String key, String desc) {
        if (!running) {
            return;
        }
        Map<String, List<String>> events = getEventMap();
        List<String> values = events.get(key);
        if (values == null) {
            values = new CopyOnWriteArrayList<>();
            events.put(key, values);
        }
        values.add(getValue(desc));
    }

    public void end() {
        if (running) {
            running = false;
            handler.removeCallbacks(timeoutTask);
            onEventEnd();
            sendToContainer();
        }
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(timeoutTask);
    }

    /** Called when a session ends, before its data goes to the container. */
    protected void onEventEnd() {
    }

    protected void sendToContainer() {
        StatisticManager.getInstance().getStatistic(StatisticContainer.class).addData(getEventMap());
    }

    /** The session's time is up: returns the delay of the next check, or 0 when the session is over. */
    protected long onTimeout() {
        if (autoEnd) {
            end();
        } else {
            cancel();
        }
        return 0;
    }
}
