package com.garvato.core.statistic;

/**
 * Outcome of watching a channel: time to the first video, or the failure.
 */
public class ChannelStatistic extends CostCommonOptionSampling {

    public void onPlayStart() {
        endSampling(true, 0);
    }

    public void onJoinFailed() {
        endSampling(false, 0);
    }

    public void reportFailure() {
        endSampling(false, 0);
    }

    public void reportTranscode() {
        onSampleBegin();
    }

    public void reportTranscodeReceived() {
        endSampling(true, 0);
    }

    public void report() {
        onSampleEnd();
    }

    public void reset() {
        onSampleCancel();
    }

    public void resetState() {
        onSampleCancel();
    }

    public void recordSwitch(long sid, long ssid) {
    }
}
