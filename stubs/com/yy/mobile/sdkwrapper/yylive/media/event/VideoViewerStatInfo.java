// Stand-in for the host SDK's VideoViewerStatInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoViewerStatInfo {
}
