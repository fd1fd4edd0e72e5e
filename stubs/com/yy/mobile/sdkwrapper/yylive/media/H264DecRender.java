// Stand-in for the host SDK's H264DecRender.
package com.yy.mobile.sdkwrapper.yylive.media;

public class H264DecRender {
}
