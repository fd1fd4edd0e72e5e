// Stand-in for the host SDK's LineSwitchInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class LineSwitchInfo {
}
