// Stand-in for the host SDK's VideoEncodedFrameInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoEncodedFrameInfo {
}
