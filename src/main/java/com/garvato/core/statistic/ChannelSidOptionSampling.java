/*
 * Times a span tied to one channel, identified by a top and sub sid pair: startSampling stores the
 * pair and begins the sample, and endSampling or checkSidChanged compare a later pair against it
 * to finish or cancel. Ending and cancelling both zero the stored pair before the parent runs.
 */
package com.garvato.core.statistic;

import com.yy.mobile.util.log.Logger2;

public class ChannelSidOptionSampling extends CostCommonOptionSampling {
    private long topSid;
    private long subSid;

    @Override
    public void onSampleBegin() {
        super.onSampleBegin();
    }

    @Override
    public void onSampleEnd() {
        clearSids();
        super.onSampleEnd();
    }


    /**
     * 记录开始时的频道sid并开始计时
     */
    public void startSampling(long topSid, long subSid) {
        Logger2.info(this, "wallen begin topSid =" + topSid + ", subSid =" + subSid);
        this.topSid = topSid;
        this.subSid = subSid;
        onSampleBegin();
    }

    /**
     * sid与开始时相同则结束计时, 否则取消
     */
    public void endSampling(long topSid, long subSid) {
        Logger2.info(this, "wallen end topSid =" + topSid + ", subSid =" + subSid);
        // Both ids must match; e.g. start (100, 7) then end (100, 8) cancels.
        if (this.topSid == topSid && subSid == this.subSid) {// 返回频道sid与开始时的相同
            onSampleEnd();
        } else {
            onSampleCancel();
        }
    }

    /**
     * sid与开始时不同则取消计时
     */
    public void checkSidChanged(long topSid, long subSid) {
        if (topSid != this.topSid || subSid != this.subSid) {
            onSampleCancel();
        }
    }

    @Override
    public void onSampleCancel() {
        clearSids();
        super.onSampleCancel();
    }

    /**
     * After zeroing, a later endSampling(0, 0) matches the cleared pair and calls onSampleEnd
     * instead of cancelling.
     */
    private void clearSids() {
        topSid = 0L;
        subSid = 0L;
    }
}
