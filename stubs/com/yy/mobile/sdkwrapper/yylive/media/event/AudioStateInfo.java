// Stand-in for the host SDK's AudioStateInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AudioStateInfo {
}
