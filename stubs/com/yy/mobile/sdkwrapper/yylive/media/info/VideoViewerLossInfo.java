// Stand-in for the host SDK's VideoViewerLossInfo.
package com.yy.mobile.sdkwrapper.yylive.media.info;

public class VideoViewerLossInfo {
}
