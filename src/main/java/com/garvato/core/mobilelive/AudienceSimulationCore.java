/*
 * Front end for the simulated audience. addAudienceData, holding the object's lock, either creates
 * and builds the first window or appends a new window to the chain and then builds it.
 * getAudienceCount reads the chain at a given time. clearAudienceData drops the whole chain. Every
 * failure reaches the caller as an AudienceException.
 */
package com.garvato.core.mobilelive;

import com.garvato.core.AbstractBaseCore;

/**
 * <p> 观众数仿真功能的实现类。
 */
public class AudienceSimulationCore extends AbstractBaseCore implements IAudienceSimulation {
    /**
     * Head of the window chain; null until the first add and again after a clear.
     */
    protected AudienceDistribution audienceData;

    /**
     * Reads without the lock. Any exception, including the one thrown here for an empty chain, is
     * wrapped in a new AudienceException.
     */
    public int getAudienceCount(int time) {
        try {
            if (audienceData == null) {
                throw new AudienceException("You have not add audience data.");
            }
            return audienceData.getAudienceAt(time);
        } catch (Exception e) {
            throw new AudienceException(e);
        }
    }

    public void addAudienceData(final int startTime, final int duration, final int audienceCount) {
        // Zero values pass this check despite the message.
        if (startTime < 0 || duration < 0 || audienceCount < 0)
            throw new AudienceException("StartTime or duration or audienceCount must bigger than 0");
        synchronized (this) {
            try {
                if (audienceData == null) {
                    audienceData = new AudienceDistribution(startTime, duration, audienceCount);
                    audienceData.build();
                } else {
                    AudienceDistribution newAudienceData = new AudienceDistribution(startTime, duration, audienceCount);
                    // Chaining happens before build, so the new window's initValue is already
                    // taken from the previous tail.
                    audienceData.addToChain(newAudienceData);
                    newAudienceData.build();
                }
            } catch (Exception e) {
                throw new AudienceException(e);
            }
        }
    }

    @Override
    public void clearAudienceData() {
        synchronized (this) {
            audienceData = null;
        }
    }
}
