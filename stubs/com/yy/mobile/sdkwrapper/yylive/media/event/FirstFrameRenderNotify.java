// Stand-in for the host SDK's FirstFrameRenderNotify.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FirstFrameRenderNotify {
}
