// Stand-in for the host SDK's VideoSizeInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoSizeInfo {
}
