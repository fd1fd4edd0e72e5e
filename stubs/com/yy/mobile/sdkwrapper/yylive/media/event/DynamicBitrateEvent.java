// Stand-in for the host SDK's DynamicBitrateEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class DynamicBitrateEvent {
}
