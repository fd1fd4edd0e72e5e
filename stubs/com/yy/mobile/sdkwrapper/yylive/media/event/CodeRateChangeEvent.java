// Stand-in for the host SDK's CodeRateChangeEvent.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class CodeRateChangeEvent {
}
