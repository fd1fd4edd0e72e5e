// Stand-in for the media SDK's UplinkLossRateEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class UplinkLossRateEvent {
    public int lossRate;
    public int rtt;

    public UplinkLossRateEvent() {
    }

    public UplinkLossRateEvent(int lossRate, int rtt) {
        this.lossRate = lossRate;
        this.rtt = rtt;
    }
}
