/*
 * Records millisecond durations for six numbered phases in one process-wide instance, created
 * lazily by getInstance. Phases 1 to 3 are plain start/end pairs, and each end overwrites the
 * previous duration. Phases 4 and 5 share one start set by reset, and each keeps only its first
 * end after that reset. Phase 6 records an end only while a start is pending. All times come from
 * System.currentTimeMillis, and each duration stays 0 until its end is first called.
 */
package com.yy.mobile.ui.timing;

/**
 *
 * ClassName: TimingTracker
 * Function: 记录各阶段的开始时间并计算各阶段耗时
 */
public class TimingTracker {

    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TimingTracker instance;

    private long phase1Start = 0;
    private long phase1Duration = 0;
    private long phase2Start = 0;
    private long phase2Duration = 0;
    private long phase3Start = 0;
    private long phase3Duration = 0;
    private long phase4Start = 0;
    private long phase4Duration = 0;
    private long phase5Start = 0;
    private long phase5Duration = 0;
    private long phase6Start = 0;
    private long phase6Duration = 0;

    /**
     * End flags for phases 4 and 5; reset clears them and the first matching end sets them.
     */
    private boolean phase4Ended = false;
    private boolean phase5Ended = false;
    /**
     * True between startPhase6 and the next endPhase6.
     */
    private boolean phase6Running = false;

    private TimingTracker() {
    }

    public static TimingTracker getInstance() {
        if (instance == null) {
            synchronized (TimingTracker.class) {
                if (instance == null) {
                    instance = new TimingTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 开始阶段1
     */
    public void startPhase1() {
        phase1Start = System.currentTimeMillis();
    }

    /**
     * 结束阶段1
     */
    public void endPhase1() {
        // Measured from the last startPhase1; calling it again without a new start gives a longer
        // duration.
        phase1Duration = System.currentTimeMillis() - phase1Start;
    }

    /**
     * 开始阶段2
     */
    public void startPhase2() {
        phase2Start = System.currentTimeMillis();
    }

    /**
     * 结束阶段2
     */
    public void endPhase2() {
        phase2Duration = System.currentTimeMillis() - phase2Start;
    }

    /**
     * 开始阶段3
     */
    public void startPhase3() {
        phase3Start = System.currentTimeMillis();
    }

    /**
     * 结束阶段3
     */
    public void endPhase3() {
        phase3Duration = System.currentTimeMillis() - phase3Start;
    }

    /**
     * 同时开始阶段4和阶段5，并重置两者的结束标记
     */
    public void reset() {
        // Both phases share one timestamp, so their durations measure from the same moment.
        phase4Start = System.currentTimeMillis();
        phase5Start = phase4Start;

        // 重置阶段4、5的结束标记
        phase4Ended = false;
        phase5Ended = false;
    }

    /**
     * 结束阶段4，只记录第一次
     */
    public void endPhase4() {
        // Only the first end after reset counts. With reset at 1000 ms and endPhase4 at 1250 ms
        // the duration is 250; a later call at 1400 ms is ignored until the next reset.
        if (!phase4Ended) {
            phase4Duration = System.currentTimeMillis() - phase4Start;
            phase4Ended = true;
        }
    }

    /**
     * 结束阶段5，只记录第一次
     */
    public void endPhase5() {
        if (!phase5Ended) {
            phase5Duration = System.currentTimeMillis() - phase5Start;
            phase5Ended = true;
        }
    }

    /**
     * 开始阶段6
     */
    public void startPhase6() {
        phase6Start = System.currentTimeMillis();
        phase6Running = true;
    }

    /**
     * 结束阶段6，仅在阶段6已开始时记录
     */
    public void endPhase6() {
        // An end with no pending start is ignored, and the flag is cleared, so a second end keeps
        // the first duration.
        if (phase6Running) {
            phase6Duration = System.currentTimeMillis() - phase6Start;
            phase6Running = false;
        }
    }

    public long getPhase1Duration() {
        return phase1Duration;
    }

    public long getPhase2Duration() {
        return phase2Duration;
    }

    public long getPhase3Duration() {
        return phase3Duration;
    }

    public long getPhase4Duration() {
        return phase4Duration;
    }

    public long getPhase5Duration() {
        return phase5Duration;
    }

    public long getPhase6Duration() {
        return phase6Duration;
    }


}
