// Stand-in for the host SDK's StreamInfo.
package com.yy.mobile.sdkwrapper.yylive.media;

public class StreamInfo {
}
