// Stand-in for the host SDK's LiveMsgHandler.
package com.yy.mobile.sdkwrapper.yylive.media;

public class LiveMsgHandler {
}
