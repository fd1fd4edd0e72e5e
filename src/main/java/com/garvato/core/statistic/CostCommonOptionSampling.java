package com.garvato.core.statistic;

import android.os.SystemClock;

import com.yy.mobile.statistic.BaseSamplingModel;
import com.yy.mobile.statistic.StatisticContainer;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.log.Logger2;

/**
 * A timed sample: begins, then ends with a result or is cancelled. An ended sample's cost,
 * result and code go to the statistics container.
 */
public class CostCommonOptionSampling extends BaseSamplingModel {
    private long beginTime;
    private boolean sampling;
    protected long cost;
    protected boolean success;
    protected int code;

    public void onSampleBegin() {
        beginTime = SystemClock.elapsedRealtime();
        sampling = true;
    }

    public void onSampleEnd() {
        if (sampling) {
            cost = SystemClock.elapsedRealtime() - beginTime;
            sampling = false;
            sendToContainer();
        }
    }

    public void onSampleCancel() {
        sampling = false;
    }

    public boolean isSampling() {
        return sampling;
    }

    public void start() {
        onSampleBegin();
    }

    public void stop() {
        onSampleCancel();
    }

    public void endSampling(boolean success, int code) {
        this.success = success;
        this.code = code;
        onSampleEnd();
    }

    public void cancelSampling() {
        onSampleCancel();
    }

    public void onResult(boolean success, int code) {
        endSampling(success, code);
    }

    public long getTimeSinceBegin() {
        return sampling ? SystemClock.elapsedRealtime() - beginTime : 0;
    }

    protected void sendToContainer() {
        try {
            StatisticManager.getInstance().getStatistic(StatisticContainer.class).addData(clone());
        } catch (CloneNotSupportedException e) {
            Logger2.error(this, e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cost=" + cost + ", success=" + success + ", code=" + code + '}';
    }
}
