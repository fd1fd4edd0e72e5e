// Stand-in for the host SDK's FrameData.
package com.yy.mobile.sdkwrapper.yylive.media;

public class FrameData {
}
