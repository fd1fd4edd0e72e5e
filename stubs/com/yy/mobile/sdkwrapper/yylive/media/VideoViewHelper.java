// Stand-in for the host SDK's VideoViewHelper.
package com.yy.mobile.sdkwrapper.yylive.media;

public class VideoViewHelper {
}
