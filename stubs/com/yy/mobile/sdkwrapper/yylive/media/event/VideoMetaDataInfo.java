// Stand-in for the host SDK's VideoMetaDataInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoMetaDataInfo {
}
