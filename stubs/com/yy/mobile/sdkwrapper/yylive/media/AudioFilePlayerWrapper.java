// Stand-in for the host SDK's AudioFilePlayerWrapper.
package com.yy.mobile.sdkwrapper.yylive.media;

public class AudioFilePlayerWrapper {
}
