// Stand-in for the host SDK's ScreenLiveWrapper.
package com.yy.mobile.sdkwrapper.video.screenlive;

public class ScreenLiveWrapper {
}
