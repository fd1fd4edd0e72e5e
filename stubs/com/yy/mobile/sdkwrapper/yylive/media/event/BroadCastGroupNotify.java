// Stand-in for the host SDK's BroadCastGroupNotify.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class BroadCastGroupNotify {
}
