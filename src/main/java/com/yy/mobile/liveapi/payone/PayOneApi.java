/*
 * Core contract that takes a user id and reports paying and pay-ready flags.
 */
package com.yy.mobile.liveapi.payone;

import com.garvato.core.IBaseCore;

public interface PayOneApi extends IBaseCore {
    void setUserId(long userId);

    boolean isPaying();

    boolean isPayReady();
}
