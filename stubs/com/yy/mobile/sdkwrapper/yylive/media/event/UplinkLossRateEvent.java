// Stand-in for the host SDK's UplinkLossRateEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class UplinkLossRateEvent {
}
