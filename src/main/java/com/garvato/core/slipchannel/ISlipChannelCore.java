package com.garvato.core.slipchannel;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.slipchannel.SlipChannelInfo;

/**
 * The channels a swipe moves to from the current one.
 */
public interface ISlipChannelCore extends IBaseCore {

    SlipChannelInfo getNextChannelInfo();

    SlipChannelInfo getPreviousChannelInfo();

    void startSlipChannel(long sid, long ssid, long uid, String vt, String tpl);

    void stopSlipChannel();

    int getShakeMode();

    default SlipChannelInfo getNextChannel() {
        return getNextChannelInfo();
    }

    default SlipChannelInfo getPrevChannel() {
        return getPreviousChannelInfo();
    }

    default void setCurrentChannel(long sid, long ssid, long uid, String vt, String tpl) {
        startSlipChannel(sid, ssid, uid, vt, tpl);
    }

    default void clearSlipChannel() {
        stopSlipChannel();
    }

    default int getSlipShakeMode() {
        return getShakeMode();
    }
}
