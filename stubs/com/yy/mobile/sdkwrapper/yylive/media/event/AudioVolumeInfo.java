// Stand-in for the host SDK's AudioVolumeInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AudioVolumeInfo {
}
