// Stand-in for the host SDK's VideoCodeRateInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoCodeRateInfo {
}
