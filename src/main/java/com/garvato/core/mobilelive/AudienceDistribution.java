/*
 * Simulates an audience curve over the window [startTime, endTime). build spreads the change from
 * initValue to audienceCount as random +1/-1 steps across per-slot deltas in counts, then runs a
 * clamped prefix sum into resultTotals. Windows form a singly linked chain. addToChain appends at
 * the tail and seeds the newcomer's initValue from the tail's audienceCount, so each window starts
 * where the previous one ends. A new window must be chained before build, because build reads
 * initValue. getAudienceAt walks the chain to find the window covering a time.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.util.log.Logger2;

import java.util.Random;

/**
 * 用来保存在一段时间内的观众人数分布情况。
 *
 */
public class AudienceDistribution {
    protected AudienceDistribution next;
    /**
     * Zero for the first window in a chain; otherwise the previous tail's audienceCount, set by
     * addToChain.
     */
    protected int initValue;
    protected final int audienceCount;
    /**
     * Per-slot random deltas; resultTotals holds the running audience per slot, built from these
     * deltas.
     */
    protected int[] counts;
    protected int[] resultTotals;
    protected final int duration;
    protected final int startTime;
    protected final int endTime;

    protected Random random = new Random();

    /**
     * Each array gets one slot per unit of duration. build's slot picking divides by duration - 1,
     * so applying any steps needs a duration of at least 2.
     */
    public AudienceDistribution(int startTime, int duration, int audienceCount) {
        this.audienceCount = audienceCount;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = this.startTime + this.duration;
        counts = new int[this.duration];
        resultTotals = new int[this.duration];
    }

    /**
     * For example, with startTime 10 and duration 5, time 12 reads resultTotals[2]. Any time
     * outside the window goes to the next window, or if there is none, yields this window's last
     * total, resultTotals[4].
     */
    public int getAudienceAt(int time) {
        return isInRange(time) ? resultTotals[time - startTime] : (next != null ? next.getAudienceAt(time) : resultTotals[duration - 1]);
    }

    public boolean isInRange(int time) {
        return time >= startTime && time < endTime;
    }

    public void addToChain(AudienceDistribution audienceDistriution) {
        if (next == null) {
            audienceDistriution.initValue = audienceCount;
            Logger2.info(this, "addToNext mInitValue:" + audienceDistriution.initValue);
            next = audienceDistriution;
        } else {
            next.addToChain(audienceDistriution);
        }

    }

    /**
     * The net of all steps equals diff. For example, initValue 100 and audienceCount 150 give diff
     * 50 and twentyPersent 10: 60 increments, then 10 decrements. Going from 150 to 100 gives 60
     * decrements, then 10 increments.
     */
    public void build() {
        int diff = audienceCount - initValue;
        Logger2.info(this, "diff:" + diff);
        if (diff > 0) { // 增长：随机加上差值再多20%，再随机减去这20%
            int twentyPersent = diff / 5;
            increaseRandomCounts(diff + twentyPersent);
            decreaseRandomCounts(twentyPersent);
            computeTotals(duration);
        } else { // 下降：随机减去差值再多20%，再随机加回这20%
            int positive = Math.abs(diff);
            int twentyPersent = positive / 5;
            decreaseRandomCounts(positive + twentyPersent);
            increaseRandomCounts(twentyPersent);
            computeTotals(duration);
        }
    }

    private void increaseRandomCounts(int count) {
        Logger2.info(this, "loopUp count:" + count);
        for (int i = 0; i < count; ++i) {
            // The remainder by length - 1 picks a slot from 0 to length - 2, so the last slot
            // never receives a step.
            int index = Math.abs(Integer.valueOf(random.nextInt()).hashCode()) % (counts.length - 1);
            ++counts[index];
        }
    }

    private void decreaseRandomCounts(int count) {
        Logger2.info(this, "loopDown count:" + count);
        for (int i = count; i > 0; --i) {
            int index = Math.abs(Integer.valueOf(random.nextInt()).hashCode()) % (counts.length - 1);
            --counts[index];
        }
    }

    /**
     * total is the slot count. A chained window starts at initValue and ignores counts[0]. The
     * first window starts at counts[0], floored at 0. Each later total adds that slot's delta and
     * is clamped at 0, so the curve never goes negative.
     */
    private void computeTotals(int total) {
        Logger2.info(this, "loopTotal total:" + total);
        if (initValue != 0) {
            resultTotals[0] = initValue;
        } else {
            resultTotals[0] = counts[0] >= 0 ? counts[0] : 0;
        }

        Logger2.info(this, "mResultTotal[0]:" + resultTotals[0]);

        for (int i = 1; i < total; ++i) {
            int sum = resultTotals[i - 1] + counts[i];
            resultTotals[i] = sum <= 0 ? 0 : sum;
        }
    }


}
