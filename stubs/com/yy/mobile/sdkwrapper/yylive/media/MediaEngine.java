// Stand-in for the host SDK's MediaEngine.
package com.yy.mobile.sdkwrapper.yylive.media;

public class MediaEngine {
}
